/*
 * No-argument callback asking the host to move to the credit card editing screen.
 */
package com.obdezo.taxibooker.interfaces;

public interface ICaptureCreditCardDetailsListener {
    void moveToEditCreditCardDetailsScreen();
}
