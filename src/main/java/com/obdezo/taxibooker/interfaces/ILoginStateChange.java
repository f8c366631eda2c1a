/*
 * No-argument callback through which a logout is reported.
 */
package com.obdezo.taxibooker.interfaces;

public interface ILoginStateChange {
    void onLogout();
}
