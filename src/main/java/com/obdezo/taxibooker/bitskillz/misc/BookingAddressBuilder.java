/*
 * Fluent builder for BookingAddress. Start with aBookingAddress(), chain the with methods, each of
 * which stores one value and returns the same builder, and finish with build(). Fields left unset
 * stay null in the result. The builder stays mutable after build(), so it can be changed and built
 * again to get another BookingAddress.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.Coordinate;

public class BookingAddressBuilder {
    public String title = null;
    public String subtitle = null;
    public String name = null;
    public String fullAddress = null;
    public String addressLine1 = null;
    public String addressLine2 = null;
    public String locationId = null;
    public Coordinate coordinate = null;
    public BookingDirectoryAddress directoryAddress = null;

    /**
     * Private, so instances come only from aBookingAddress().
     */
    private BookingAddressBuilder() {
    }

    public static BookingAddressBuilder aBookingAddress() {
        return new BookingAddressBuilder();
    }

    /**
     * Later calls overwrite earlier ones, so withTitle("A").withTitle("B") builds an address
     * titled B.
     */
    public BookingAddressBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public BookingAddressBuilder withSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public BookingAddressBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public BookingAddressBuilder withFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
        return this;
    }

    public BookingAddressBuilder withAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
        return this;
    }

    public BookingAddressBuilder withAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
        return this;
    }

    public BookingAddressBuilder withLocationId(String locationId) {
        this.locationId = locationId;
        return this;
    }

    public BookingAddressBuilder withCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public BookingAddressBuilder withDirectoryAddress(BookingDirectoryAddress directoryAddress) {
        this.directoryAddress = directoryAddress;
        return this;
    }

    /**
     * Creates a new BookingAddress on every call and copies each field through its setter. The
     * Coordinate and BookingDirectoryAddress objects are not copied, so the builder and every
     * address built from it refer to the same instances.
     */
    public BookingAddress build() {
        BookingAddress bookingAddress = new BookingAddress();
        bookingAddress.setTitle(title);
        bookingAddress.setSubtitle(subtitle);
        bookingAddress.setName(name);
        bookingAddress.setFullAddress(fullAddress);
        bookingAddress.setAddressLine1(addressLine1);
        bookingAddress.setAddressLine2(addressLine2);
        bookingAddress.setLocationId(locationId);
        bookingAddress.setCoordinate(coordinate);
        bookingAddress.setDirectoryAddress(directoryAddress);
        return bookingAddress;
    }
}
