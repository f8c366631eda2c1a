/*
 * Result callback for a details change: a success flag plus a message.
 */
package com.obdezo.taxibooker.interfaces;

public interface IChangeDetailsResult {
    void onChangeDetails(boolean success, String message);
}
