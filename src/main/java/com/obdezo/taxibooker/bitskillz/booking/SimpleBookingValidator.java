/*
 * Decides whether a booking request can be booked: it needs a vehicle type and a pickup with a
 * location id and a suburb, and each failed check is logged at debug level with its reason.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import android.util.Log;

import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.interfaces.IAddressDetails;

public class SimpleBookingValidator implements BookingValidator {

	@Override
	public boolean isValid(BookingRequestInfo bookingRequestInfo) {
		boolean valid = false;
		// The vehicle type is checked first, so a request missing both the vehicle type and the
		// pickup logs only the vehicle message.
		if (bookingRequestInfo.getVehicleType() == null) {
			Log.d("TaxiBooker",
					"booking request not yet valid for booking - no vehicle type");
		} else if (isValid(bookingRequestInfo.getPickupAddress())) {
			valid = true;
		}

		return valid;
	}

	public boolean isValid(IAddressDetails address) {
		boolean valid = false;
		// A null address and a null location id give the same log message; the suburb is checked
		// only once both exist.
		if (address == null || address.locationId() == null) {
			Log.d("TaxiBooker",
					"booking request not yet valid for booking - no pickup location");
		} else if (address.directoryAddress().suburb() == null) {
			Log.d("TaxiBooker",
					"booking request not yet valid for booking - no suburb");
		} else {
			valid = true;
		}

		return valid;
	}

}
