/*
 * Result callback for changing the registered card id: success flag plus message.
 */
package com.obdezo.taxibooker.interfaces;

public interface IChangeRegisteredCreditCardResult {
    void onChangeRegisteredCardId(boolean success, String message);
}
