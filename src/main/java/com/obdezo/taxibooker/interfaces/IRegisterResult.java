/*
 * Registration result: an ok flag, a message and a further detail string.
 */
package com.obdezo.taxibooker.interfaces;

public interface IRegisterResult {
    void onRegister(boolean ok, String message, String detail);
}
