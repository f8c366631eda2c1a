/*
 * Drives the Home tab's map screen (HailActivity) through Robolectric: a simulated GPS position
 * moves the pin, a reverse geocode fills in its address, and the resulting booking is checked on
 * StubServer. The static helpers are shared steps. locate() feeds a position and hailAt() waits
 * until the pin has an address. drag() sends touch events to the map, nextAddress() advances the
 * main looper until the address changes, and book() presses through to the server's booking. The
 * tests also cover editing the pickup, the fare quote, the History tab badge, nearby-taxi searches
 * stopping after the screens are destroyed, and a refused booking.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdezo.taxibooker.bitskillz.booking.BookingReviewActivity;
import com.obdezo.taxibooker.bitskillz.booking.PickupEditActivity;
import com.obdezo.taxibooker.bitskillz.hail.HailActivity;
import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Booking a taxi from the map on the Home tab. */
@RunWith(RobolectricTestRunner.class)
public class HailTest {
	@Before
	public void setUp() {
		App.server();
	}

	/** The device's GPS reports this position. */
	static void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands the position to the registered listeners, and
		// App.idle() then lets the main looper process them.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		App.idle();
	}

	static String text(Activity a, String tag) {
		return ((TextView) App.tagged(a, tag)).getText().toString();
	}

	static void waitForText(String what, final Activity a, final String tag, final String part) throws Exception {
		App.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, tag).contains(part);
			}
		});
	}

	static void waitForDialog(String what, final String part) throws Exception {
		App.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// dialogText() is null while no dialog shows, hence the null check before
				// contains.
				return App.dialogText() != null && App.dialogText().contains(part);
			}
		});
	}

	/** The Home tab's map once the device is at the given point and the pin has its address. */
	static Activity hailAt(Activity tabs, double lat, double lng) throws Exception {
		Activity hail = App.current(tabs);
		assertTrue(hail instanceof HailActivity);
		locate(lat, lng);
		// Waits until the street text contains a space, as a number and street such as "1098
		// Colfax Ave" do.
		waitForText("the pin's address", hail, "streetName", " ");
		return hail;
	}

	/** Book on the map, then Book on the review screen; returns the server's booking after OK on the success dialog. */
	static StubServer.Booking book(Activity tabs) throws Exception {
		// The map's right button opens BookingReviewActivity for the pin's address.
		App.tagged(App.current(tabs), "navBarRightButton").performClick();
		App.idle();
		Activity review = App.current(tabs);
		assertTrue(review instanceof BookingReviewActivity);
		App.tagged(review, "bookTaxiBtn").performClick();
		waitForDialog("the booking", "Created booking #");
		// The dialog text is kept before OK closes the dialog, because the booking number is read
		// from it afterwards.
		String created = App.dialogText();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		App.idle();
		// The greedy .* makes the regex take the digits after the last '#': "Created booking
		// #5001" gives 5001.
		StubServer.Booking booking = StubServer.booking(Long.parseLong(created.replaceAll("(?s).*#(\\d+).*", "$1")));
		assertNotNull(created, booking);
		return booking;
	}

	/** The count the tab shell draws over the History tab. */
	static TextView badge(Activity tabs) throws Exception {
		// The badge is a private field declared on the tab shell's runtime class and is read
		// through reflection.
		java.lang.reflect.Field f = tabs.getClass().getDeclaredField("currentBookingsBadge");
		f.setAccessible(true);
		return (TextView) f.get(tabs);
	}

	/** Drags the map with a finger from x 250 to the given x, past the touch slop at x 200. */
	static void drag(Activity hail, int toX) {
		View map = hail.findViewById(R.id.mapHolder);
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and an x value; every event uses y 120 and the same time. The
		// move to 200 goes 50 px past the start, and the next move carries the map on to toX.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, toX}, {MotionEvent.ACTION_UP, toX}};
		for (int[] m : moves) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], m[1], 120, 0));
		}
	}

	/** Lets time pass on the main looper, half a second a step, until the pin shows an address other than the given one. */
	static String nextAddress(Activity hail, String old) throws Exception {
		// The loop is bounded by 10 s of real time, and each step moves the looper's clock on by
		// 500 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			String shown = text(hail, "streetName");
			// An empty street text is skipped, so only a new, non-empty address counts.
			if (!shown.isEmpty() && !shown.equals(old)) {
				return shown;
			}
			// The short real sleep gives other threads time to post their results to the main
			// looper.
			Thread.sleep(20);
		}
		throw new AssertionError("the pin still shows no new address");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> pickup(StubServer.Booking booking) {
		// Reads the pickup as a directory address: the DirAddr of Locations[0] in the stored
		// booking.
		return (Map<String, Object>) ((Map<String, Object>) ((List<Object>) booking.data.get("Locations")).get(0)).get("DirAddr");
	}

	@Test
	public void bookingFromTheMapReachesTheServerWithTheGeocodedPickup() throws Exception {
		Activity tabs = App.loggedIn();
		Activity hail = hailAt(tabs, 39.7402, -104.9700);
		// The server reverse geocodes 39.7402, -104.9700 to this street and suburb.
		assertEquals("1098 Colfax Ave", text(hail, "streetName"));
		assertEquals("Capitol Hill", text(hail, "suburbName"));
		// taxis near the pin: the nearest cab is about 900 m away, two minutes at the server's pace
		waitForText("the nearest taxi's arrival time", hail, "etaText", "02");
		assertEquals("Airport trips for less", text(hail, "promoHeading"));

		StubServer.Booking booking = book(tabs);
		assertEquals(StubServer.customer("jo@example.com"), booking.customer);
		assertEquals(1, booking.data.get("CreationMethod"));
		Map<String, Object> pickup = pickup(booking);
		assertEquals("1098", String.valueOf(pickup.get("StreetNo")));
		assertEquals("Colfax", ((Map<?, ?>) pickup.get("Street")).get("Name"));
		assertEquals(39.7402, ((Number) ((Map<?, ?>) pickup.get("Coord")).get("Lat")).doubleValue(), 1e-6);
		// Both the pickup coordinate and the booking's CreatedCoordinate must equal the simulated
		// position, within 1e-6 degrees.
		assertEquals("the device's fix", 39.7402, ((Number) ((Map<?, ?>) booking.data.get("CreatedCoordinate")).get("Lat")).doubleValue(), 1e-6);

		final TextView badge = badge(tabs);
		App.waitFor("the History tab's badge", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.isShown();
			}
		});
		assertEquals("1", badge.getText().toString());
		// and the History tab follows the new booking on its map
		assertEquals(1, ((android.app.TabActivity) tabs).getTabHost().getCurrentTab());
		assertTrue(App.current(tabs) instanceof com.obdezo.taxibooker.bitskillz.maps.ViewBookingOnMapActivity);
		assertEquals(booking.id, ((com.obdezo.taxibooker.model.Booking) App.current(tabs).getIntent().getParcelableExtra("WatchBooking")).bookingId());
	}

	@Test
	public void draggedAndEditedPickupGoesToReviewWithTheServersQuote() throws Exception {
		Activity tabs = App.loggedIn();
		Activity hail = hailAt(tabs, 39.7402, -104.9700);
		String first = text(hail, "streetName");

		// the map reverse geocodes at most once every 3 s; drag the map west to east along Colfax
		Thread.sleep(3100);
		drag(hail, 50);
		// The crosshairs are visible right after the drag.
		assertEquals(View.VISIBLE, App.tagged(hail, "crosshairs").getVisibility());
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitForText("the dragged pin's address", hail, "streetName", "Colfax Ave");
		String dragged = text(hail, "streetName");
		assertNotEquals(first, dragged);

		App.tagged(hail, "editLocationButton").performClick();
		App.idle();
		Activity edit = App.current(tabs);
		assertTrue(edit instanceof PickupEditActivity);
		assertEquals("edit mode has no place panel", View.GONE, edit.findViewById(R.id.addressPlace).getVisibility());
		// The house name is set on its own screen. Done there returns to PickupEditActivity, whose
		// Done then opens BookingReviewActivity.
		edit.findViewById(R.id.addressHouseName).performClick();
		App.idle();
		Activity houseName = App.current(tabs);
		App.type(houseName, "editTextField", "Blue House");
		houseName.findViewById(R.id.done_button).performClick();
		App.idle();
		edit.findViewById(R.id.done_button).performClick();
		App.idle();
		Activity review = App.current(tabs);
		assertTrue(review instanceof BookingReviewActivity);
		assertTrue(text(review, "pickupStreet"), text(review, "pickupStreet").contains("Blue House"));
		// edited again from the review screen, the pickup comes back with its two lines in place
		String suburb = text(review, "pickupSuburb");
		App.tagged(review, "pickupPanel").performClick();
		App.idle();
		// Done is pressed without any change on the edit screen that pickupPanel opened.
		App.current(tabs).findViewById(R.id.done_button).performClick();
		App.idle();
		assertEquals(review, App.current(tabs));
		assertTrue(text(review, "pickupStreet"), text(review, "pickupStreet").contains("Blue House"));
		assertEquals(suburb, text(review, "pickupSuburb"));

		// a destination from the quick list, then the fare: this fleet quotes prices
		App.tagged(review, "destinationPanel").performClick();
		App.idle();
		((ViewGroup) App.current(tabs).findViewById(R.id.quickTable)).getChildAt(1).performClick();
		App.idle();
		assertEquals(review, App.current(tabs));
		App.tagged(review, "estimateFareBtn").performClick();
		waitForDialog("the quote", "Quote for trip is $");
		// Takes the two-decimal price after '$'. For example, "Quote for trip is $23.50" gives
		// "23.50".
		String quote = App.dialogText().replaceAll("(?s).*\\$(\\d+\\.\\d\\d).*", "$1");
		ShadowDialog.getLatestDialog().findViewById(R.id.other_btn_two).performClick();

		App.tagged(review, "bookTaxiBtn").performClick();
		waitForDialog("the booking", "Created booking #");
		StubServer.Booking booking = StubServer.customer("jo@example.com").bookings.get(0);
		Map<String, Object> pickup = pickup(booking);
		assertEquals("Blue House", pickup.get("HouseName"));
		// The booked street number is the one at the start of the dragged address.
		assertTrue(dragged, dragged.startsWith(pickup.get("StreetNo") + " "));
		// The stored price is formatted with two decimals in the US locale, so the separator is
		// '.', and must equal the quoted text.
		assertEquals(quote, String.format(java.util.Locale.US, "%.2f", booking.price));

		// opened from the History tab's list, the booking shows the pickup's whole address under its street line
		App.tab(tabs, 1);
		// The History tab opens on the booking's map, and its titleBarCancel leads to the list.
		App.tagged(App.current(tabs), "titleBarCancel").performClick();
		App.idle();
		((ViewGroup) App.tagged(App.current(tabs), "currentBookingsContainer")).getChildAt(0).performClick();
		App.idle();
		String shown = App.text(App.tagged(App.current(tabs), "pickupPanel"));
		assertTrue(shown, shown.contains("Blue House") && shown.contains(", " + suburb));
	}

	@Test
	public void aPinDraggedRightAfterItsLastAddressGetsItsOwnAndIsBookedThere() throws Exception {
		Activity tabs = App.loggedIn();
		Activity hail = hailAt(tabs, 39.7402, -104.9700);
		String first = text(hail, "streetName");
		drag(hail, 50);
		// Unlike the test above, there is no 3 s wait before the drag; the new address must still
		// arrive, which nextAddress waits for.
		String dragged = nextAddress(hail, first);
		assertTrue(dragged, dragged.endsWith(" Colfax Ave"));
		// The booking is made at the dragged address: its street number starts the shown text.
		assertTrue(dragged, dragged.startsWith(pickup(book(tabs)).get("StreetNo") + " "));
	}

	@Test
	public void aPinDraggedWhereNoAddressIsFoundIsNotBookedAtTheLastAddress() throws Exception {
		Activity tabs = App.loggedIn();
		Activity hail = hailAt(tabs, 39.7402, -104.9700);
		// some 35 km east, far from every street
		drag(hail, -10000);
		assertEquals(hail.getString(R.string.address_not_found), nextAddress(hail, text(hail, "streetName")));
		App.tagged(hail, "navBarRightButton").performClick();
		App.idle();
		// With no address found, Book opens PickupBookingActivity to choose one instead of
		// BookingReviewActivity.
		assertTrue(App.current(tabs) instanceof com.obdezo.taxibooker.bitskillz.booking.PickupBookingActivity);
	}

	@Test
	public void nearbyTaxisAreNoLongerAskedForOnceTheMapIsGone() throws Exception {
		Activity tabs = App.loggedIn();
		Activity hail = hailAt(tabs, 39.7402, -104.9700);
		waitForText("the nearest taxi's arrival time", hail, "etaText", "02");
		// while the map shows, it asks again every 15 s
		final int asked = StubServer.nearbyTaxiSearches;
		// 16 s of looper time is past the 15 s interval, so one more search is due.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		App.waitFor("the next search", () -> StubServer.nearbyTaxiSearches > asked);
		// the system closes the app's screens
		android.app.Instrumentation system = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
		// The three lifecycle calls are made on the tab shell in the order the system uses.
		system.callActivityOnPause(tabs);
		system.callActivityOnStop(tabs);
		system.callActivityOnDestroy(tabs);
		// The real sleep followed by idle lets pending work settle before the count is taken.
		Thread.sleep(300);
		App.idle();
		int before = StubServer.nearbyTaxiSearches;
		org.robolectric.shadows.ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		Thread.sleep(300);
		App.idle();
		// A further 16 s must bring no search once the screens are destroyed.
		assertEquals(before, StubServer.nearbyTaxiSearches);
	}

	@Test
	public void refusedBookingShowsTheServersError() throws Exception {
		Activity tabs = App.loggedIn();
		hailAt(tabs, 39.7402, -104.9700);
		// Set before Book so that the server refuses this booking request.
		StubServer.refuseBookings = true;
		App.tagged(App.current(tabs), "navBarRightButton").performClick();
		App.idle();
		Activity review = App.current(tabs);
		App.tagged(review, "bookTaxiBtn").performClick();
		waitForDialog("the refusal", "Sorry, no taxis are available right now. Please try again later.");
		// After the refusal, BookingReviewActivity stays shown and no booking is stored.
		assertEquals(review, App.current(tabs));
		assertTrue(StubServer.customer("jo@example.com").bookings.isEmpty());
	}
}
