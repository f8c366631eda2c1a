/*
 * Parcelable contract for an address, so implementations can travel in Android Bundles and
 * Intents; it exposes display strings, a Coordinate, a directory address and validity and equality
 * checks.
 */
package com.obdezo.taxibooker.interfaces;

import android.os.Parcelable;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.Coordinate;

public interface IAddressDetails extends Parcelable {
    String name();
    String title();
    String subtitle();
    Coordinate coordinate();
    String addressLine1();
    String addressLine2();
    BookingDirectoryAddress directoryAddress();
    String locationId();
    String fullAddress();
    boolean isValidAddress();
    boolean isValidSuburb();
    boolean isEqualToLocation(IAddressDetails location);
}
