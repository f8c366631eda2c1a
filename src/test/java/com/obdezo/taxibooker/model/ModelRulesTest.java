/*
 * Checks model rules under Robolectric, building each model straight from JSON text through
 * JSONObjectEx as a server reply would arrive. It covers which booking statuses allow cancelling
 * and count as active, how far a taxi's reported position lies from a pickup, and whether a
 * customer's encoding feeds SoundNotifications and reads back into the same fields.
 */
package com.obdezo.taxibooker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdezo.taxibooker.utils.JSONObjectEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
	@Test
	public void onlyPendingAndAcceptedBookingsCanBeCancelledAndOnlyTripsUnderWayArePolled() {
		// Every enum value is tried, so the exact-set assertions below fail if any other status
		// answers yes to either question.
		EnumSet<BookingStatusEnum> cancellable = EnumSet.noneOf(BookingStatusEnum.class);
		EnumSet<BookingStatusEnum> active = EnumSet.noneOf(BookingStatusEnum.class);
		for (BookingStatusEnum s : BookingStatusEnum.values()) {
			if (new BookingStatus(s).canCancel()) cancellable.add(s);
			if (new BookingStatus(s).isActive()) active.add(s);
		}
		assertEquals(EnumSet.of(BookingStatusEnum.Pending, BookingStatusEnum.Accepted), cancellable);
		assertEquals(EnumSet.of(BookingStatusEnum.Pending, BookingStatusEnum.Accepted, BookingStatusEnum.PickedUp), active);
		// the server sends statuses by ordinal
		assertEquals(BookingStatusEnum.Completed, BookingStatusEnum.values()[5]);
	}

	@Test
	public void aTaxisDistanceToThePickupIsInMetresAndUnknownWithoutAPosition() throws Exception {
		BookingTaxi taxi = new BookingTaxi(new JSONObjectEx("{\"CarNumber\":\"T42\",\"Coordinate\":{\"Lat\":39.7392,\"Lng\":-104.9903}}"));
		Coordinate pickup = new Coordinate();
		// A fresh Coordinate has no position set, and the test expects Float.MAX_VALUE rather than
		// a distance to some default point.
		assertEquals(Float.MAX_VALUE, taxi.distanceToBooking(pickup), 0);
		pickup.setLatitude(39.7482);
		pickup.setLongitude(-104.9903);
		// 0.009 degrees of latitude at the same longitude is about 111.2 km times 0.009, roughly
		// 1000 m, so the 10 m tolerance also proves the unit is metres.
		assertEquals(1000, taxi.distanceToBooking(pickup), 10);
		// A taxi whose JSON has no Coordinate also gives Float.MAX_VALUE, even when the pickup has
		// a position.
		assertEquals(Float.MAX_VALUE, new BookingTaxi(new JSONObjectEx("{\"CarNumber\":\"T1\"}")).distanceToBooking(pickup), 0);
	}

	@Test
	public void aCustomersEncodingCarriesTheSoundSettingsAndReadsBack() throws Exception {
		Customer customer = new Customer(new JSONObjectEx("{\"Id\":3,\"Email\":\"jo@example.com\",\"SoundOnAccept\":true,\"SMSOnApproach\":true,\"PaymentTypeId\":3}"));
		// SoundOnAccept is true and SMSOnApproach is true in the input, so soundOnApproach must
		// stay false: the SMS flag must not turn on the sound flag.
		SoundNotifications sounds = new SoundNotifications(customer.encode());
		assertTrue(sounds.soundOnAccept());
		assertFalse(sounds.soundOnApproach());
		// A full round trip goes through printed text, encoding, printing and parsing again, not
		// just through the in-memory object.
		Customer again = new Customer(new JSONObjectEx(customer.encode().toString()));
		assertEquals("jo@example.com", again.email());
		assertTrue(again.smsOnApproach());
		assertEquals(3, again.getPaymentTypeId());
		// a missing payment type means cash
		assertEquals(BookingPaymentMethod.Cash.ordinal(), new Customer(new JSONObjectEx("{}")).getPaymentTypeId());
	}
}
