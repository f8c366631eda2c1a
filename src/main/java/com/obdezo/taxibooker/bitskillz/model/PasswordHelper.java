/*
 * Sends password-change and forgotten-password-email requests and reports the outcome to a result
 * listener. Unlike the other helpers shown, it creates requests directly instead of through
 * prepareRequest, and it sets the session token itself where one is needed. Either listener may be
 * null, and in that case the result is dropped without a call.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.interfaces.IAuthenticateResult;
import com.obdezo.taxibooker.interfaces.IChangePasswordResult;
import com.obdezo.taxibooker.model.CustomerPassword;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.service.authentication.ChangePasswordRequest;
import com.obdezo.taxibooker.web.service.authentication.ChangePasswordResponse;
import com.obdezo.taxibooker.web.service.authentication.SendForgottonPasswordEmailRequest;
import com.obdezo.taxibooker.web.service.authentication.SendForgottonPasswordEmailResponse;

public class PasswordHelper implements IPasswordHelper {

    @Override
    public void changePassword(CustomerPassword password, final IChangePasswordResult onResult, String sessionToken) {
        ChangePasswordRequest Request = new ChangePasswordRequest();

        // Set by hand because this class does not extend AbstractModelHelper.
        Request.setSessionToken(sessionToken);

        Request.setPasswordParameters(password);

        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                // Both stay null when the reply object is null, so the listener then receives
                // false with a null message.
                ChangePasswordResponse Response = null;
                String Message = null;
                if (responseObject != null) {
                    Response = (ChangePasswordResponse) responseObject;
                    if (Response.success()) {
                        Message = Response.message();
                    } else {
                        // A reply that reports failure has its server message replaced by "Server
                        // Error".
                        Message = "Server Error";
                    }
                }
                if (onResult != null) {
                    // Success is reported only for a non-null, successful reply; for example, a
                    // reply with success false gives (false, "Server Error").
                    onResult.onChangePassword(Response != null && Response.success(), Message);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (onResult != null) {
                    // A transport error passes the request's own error text through, with false.
                    onResult.onChangePassword(false, errorMessage);
                }
            }

            @Override
            public void onSessionError() {
            }
        });

        Request.execute();
    }

    @Override
    public void sendForgottenPasswordEmail(final IAuthenticateResult onResult, String emailText) {
        // No session token is set on this request.
        SendForgottonPasswordEmailRequest Request = new SendForgottonPasswordEmailRequest();

        Request.setSendForgottonPasswordEmailParameters(emailText);

        Request.ignoreSessionTokenInResponse();

        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                // A null reply gives "Server Error"; otherwise the server's message is passed on
                // without any check of success, so the listener receives just one string in every
                // case.
                if (responseObject != null) {
                    SendForgottonPasswordEmailResponse Response = (SendForgottonPasswordEmailResponse) responseObject;
                    if (onResult != null) {
                        onResult.onSendForgottonPasswordEmail(Response.message());
                    }
                } else {
                    if (onResult != null) {
                        onResult.onSendForgottonPasswordEmail("Server Error");
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (onResult != null) {
                    onResult.onSendForgottonPasswordEmail(errorMessage);
                }
            }

            @Override
            public void onSessionError() {
            }
        });

        Request.execute();
    }

}
