/*
 * Receives the new LoginState whenever login state changes.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.LoginState;

public interface ILoginStateChangeListener {
    void onLoginStateChange(LoginState loginState);
}
