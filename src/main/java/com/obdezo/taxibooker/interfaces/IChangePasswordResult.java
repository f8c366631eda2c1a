/*
 * Result callback for a password change: a success flag plus a message.
 */
package com.obdezo.taxibooker.interfaces;

public interface IChangePasswordResult {
    void onChangePassword(boolean success, String message);
}
