package com.obdezo.taxibooker.interfaces;

/**
 * General interface for getting the result out of the web service
 */

public interface IAuthenticateAccountResultListener {
    /**
     * Success returns the account id; failure returns only a message string.
     */
    void onSuccess(String accountId);
    void onError(String errorMessage);
}
