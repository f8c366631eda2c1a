/*
 * Receives a LoginState with a message after login, or a message after the password email.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.LoginState;

public interface IAuthenticateResult {
    void onLogin(LoginState loginState, String message);
    void onSendForgottonPasswordEmail(String message);
}
