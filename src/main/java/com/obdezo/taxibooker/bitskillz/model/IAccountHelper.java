/*
 * Declares the account operations: authenticating a booking account, fetching its cost centre and
 * fetching the details it requires, each reporting through its own listener type.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.interfaces.IAuthenticateAccountResultListener;
import com.obdezo.taxibooker.interfaces.IGetAccountRequiredDetailsResultListener;
import com.obdezo.taxibooker.interfaces.IGetCostCentreForAccountResultListener;
import com.obdezo.taxibooker.model.BookingAccount;

public interface IAccountHelper {

    void authenticateAccount(BookingAccount accountNumber, IAuthenticateAccountResultListener onResult, String sessionToken);

    void retrieveCostCentreForAccount(BookingAccount account, IGetCostCentreForAccountResultListener onResult, String sessionToken);

    /**
     * Unlike the other two methods, this one takes the account as a String rather than a
     * BookingAccount.
     */
    void retrieveRequiredDetailsForAccount(String account, IGetAccountRequiredDetailsResultListener onResult, String sessionToken);

}
