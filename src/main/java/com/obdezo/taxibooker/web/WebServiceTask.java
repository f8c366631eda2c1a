/*
 * Sends one JSONRequest through JSONClient from a background task and sorts the reply into
 * success, error or session error for an OnWebServiceCompleteListener. When the server reports an
 * invalid session token on a non-login request, it tries once to log in again with a remembered
 * password and the customer's email. If that works, it re-executes the original request with the
 * new token; otherwise it sets the model to LoggedOut. The listener and the flags set by
 * ignoreSessionTokenInResponse and loginRequest are read when the reply arrives, so set them
 * before executing the task.
 */
package com.obdezo.taxibooker.web;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obdezo.taxibooker.interfaces.IAuthenticateResult;
import com.obdezo.taxibooker.model.LoginState;
import com.obdezo.taxibooker.model.TaxiBookerModel;

/**
 * Used to asynchronously send web service messages to the booking server.
 *
 */
public class WebServiceTask extends AsyncTask<JSONRequest,Void,Void>
{
    private JSONRequest _Request;
    /**
     * When true, an invalid-token reply goes straight to logout instead of a re-login attempt.
     */
    private boolean _InSessionError = false;
    /**
     * When false, every non-null reply goes to onSuccess with no token check or token refresh.
     */
    private boolean _CheckSessionTokenInResponse = true;
    /**
     * For a login request, an invalid-token reply is not treated as a session error and falls
     * through to the success path.
     */
    private boolean _IsLogin = false;

    private OnWebServiceCompleteListener _RequestCompleteListener;

    public interface OnWebServiceCompleteListener
    {
        public void onSuccess(JSONResponse response);
        public void onResponseError(String errorMessage);
        public void onSessionError();
    }

    @Override
    protected Void doInBackground(JSONRequest... params)
    {
        // Only the first request passed to execute is used. It is kept so a re-login can set a new
        // token on it and execute it again.
        this._Request = params[0];

        try
        {
            JSONClient webclient = new JSONClient();
            final TaxiBookerModel taxiBookerModel = TaxiBookerModel.instance();
            // The outcome reaches the caller through the listener built by onResultHandler, not
            // through this method's return value.
            webclient.SendAsyncRequest(taxiBookerModel.app(),this._Request.uri(), this._Request.parameters(), onResultHandler(taxiBookerModel));
        }
        catch(Exception ex)
        {
            // An exception thrown while building or sending the request becomes an onResponseError
            // carrying the exception's message.
            onError(ex.getMessage());
        }

        return null;
    }

    private JSONClient.OnResultListener onResultHandler(final TaxiBookerModel taxiBookerModel)
    {
        final WebServiceTask This = this;

        return new JSONClient.OnResultListener()
        {
            @Override
            public void onResponseSuccess(JSONResponse response)
            {
                if(response != null)
                {
                    if(This._CheckSessionTokenInResponse)
                    {
                        // Example: a non-login request gets InvalidSessionToken, a password is
                        // remembered and the customer has an email, so a re-login is tried.
                        // Without stored credentials, the user is logged out and onSessionError
                        // fires.
                        if(response.result() == JSONResponse.APIResultCode.InvalidSessionToken && !_IsLogin)
                        {
                            if(This._InSessionError == false) //Not already tried to Log the user in
                            {
                                //If the credentials are stored then re-login the user to get a new session token
                                if(passwordAvailable(taxiBookerModel) && customerEmailExists(taxiBookerModel))
                                {
                                    doLoginWithUsername(taxiBookerModel);
                                }
                                else
                                {
                                    //Otherwise log the user out
                                    handleSessionError(taxiBookerModel);
                                }
                            }
                            else //We've already tried to log the user in
                            {
                                //Logout the user
                                handleSessionError(taxiBookerModel);
                            }
                        }
                        else
                        {
                            // A valid token in the reply is saved to the model before the listener
                            // sees the reply, so later requests use the refreshed token.
                            if(response.isSessionTokenValid())
                            {
                                taxiBookerModel.setSessionToken(response.sessionToken());
                                onSuccess(response);
                            }
                            else
                            {
                                This.onSuccess(response);
                            }
                        }
                    }
                    else
                    {
                        This.onSuccess(response);
                    }
                }
                else
                {
                    // A null reply is reported as an error, never as a success.
                    onError("Internal Error");
                }
            }

            @Override
            public void onResponseError(String errMsg)
            {
                onError(errMsg);
            }
        };
    }

    private void handleSessionError(TaxiBookerModel taxiBookerModel)
    {
        taxiBookerModel.setLoginState(LoginState.LoggedOut);
        onSessionError();
    }

    private void doLoginWithUsername(TaxiBookerModel taxiBookerModel)
    {
        // An executionCount of 0 or 1 allows a re-login. At 2 or more, only onSessionError fires,
        // and the login state is left unchanged.
        if(this._Request.executionCount() < 2)
        {
            loginWithUsername(taxiBookerModel);
        }
        else
        {
            onSessionError();
        }
    }

    private boolean passwordAvailable(TaxiBookerModel taxiBookerModel)
    {
        // A retry needs both the remember-password setting and a non-empty stored password.
        return taxiBookerModel.localSettings().rememberPassword() && !TextUtils.isEmpty(taxiBookerModel.localSettings().password());
    }

    /**
     * On a successful login, the original request is re-executed with the new token. On failure
     * the state is set to LoggedOut and the completion listener receives a session error.
     */
    private void loginWithUsername(final TaxiBookerModel taxiBookerModel)
    {
        final WebServiceTask This = this;
        String username = taxiBookerModel.customer().email();
        String password = taxiBookerModel.localSettings().password();

        taxiBookerModel.loginWithUserName(username, password, new IAuthenticateResult()
        {
            @Override
            public void onLogin(LoginState newState, String error)
            {
                if (newState == LoginState.LoggedIn)
                {
                    // The new token is copied into the request before it runs again, so the retry
                    // does not resend the rejected token.
                    This._Request.setSessionToken(taxiBookerModel.sessionToken());
                    This._Request.execute();
                }
                else
                {
                    This.handleSessionError(taxiBookerModel);
                }
            }

            @Override
            public void onSendForgottonPasswordEmail(String message)
            {
            }
        });
    }

    private boolean customerEmailExists(TaxiBookerModel taxiBookerModel)
    {
        // Checks for a null customer before reading the email.
        return taxiBookerModel.customer() != null && !TextUtils.isEmpty(taxiBookerModel.customer().email());
    }

    /**
     * Each of these three forwarders does nothing when no listener has been set.
     */
    private void onSuccess(JSONResponse response)
    {
        if(this._RequestCompleteListener != null) this._RequestCompleteListener.onSuccess(response);
    }

    private void onError(String errorMesssage)
    {
        if(this._RequestCompleteListener != null) this._RequestCompleteListener.onResponseError(errorMesssage);
    }

    private void onSessionError()
    {
        if(this._RequestCompleteListener != null) this._RequestCompleteListener.onSessionError();
    }

    public void setOnRequestCompleteListener(OnWebServiceCompleteListener listener)
    {
        this._RequestCompleteListener = listener;
    }

    public void ignoreSessionTokenInResponse()
    {
        this._CheckSessionTokenInResponse = false;
    }

    public void loginRequest()
    {
        this._IsLogin = true;
    }

}
