/*
 * Anything that can supply a BookingDirectoryAddress; IAddressDetails declares the same method.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;

public interface ISupplyBookingDirectoryAddress {
    BookingDirectoryAddress directoryAddress();
}
