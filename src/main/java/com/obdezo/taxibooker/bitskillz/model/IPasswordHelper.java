/*
 * Declares password changes for a signed-in customer and the forgotten-password email, which takes
 * no session token.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.interfaces.IAuthenticateResult;
import com.obdezo.taxibooker.interfaces.IChangePasswordResult;
import com.obdezo.taxibooker.model.CustomerPassword;

public interface IPasswordHelper {

    void changePassword(CustomerPassword password, IChangePasswordResult onResult, String sessionToken);

    void sendForgottenPasswordEmail(IAuthenticateResult onResult, String emailText);

}
