/*
 * Checks the History tab through Robolectric: which section lists a booking by status and time,
 * paging of past bookings, cancelling, following the taxi on the map, duplicating a trip, saving
 * its pickup as a favourite, and rating a completed trip. Bookings come either from book(), which
 * submits directly through TaxiBookerModel, or from StubServer.addBooking before
 * logInWithHistory() logs Jo in and waits for the model to hold them. list() opens tab 1 and backs
 * out of the map that a current booking opens there. ids() and cell() then read the
 * HistoryTableCell rows from the tagged section containers.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obdezo.taxibooker.activities.loggedin.history.HistoryActivity;
import com.obdezo.taxibooker.activities.loggedin.settings.AddFavouriteActivity;
import com.obdezo.taxibooker.bitskillz.booking.BookingReviewActivity;
import com.obdezo.taxibooker.bitskillz.booking.ViewCreatedBookingActivity;
import com.obdezo.taxibooker.bitskillz.maps.ViewBookingOnMapActivity;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.stubserver.StubServer;
import com.obdezo.taxibooker.ui.HistoryTableCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The History tab: the booking list, one booking, the booking on the map, rating the trip. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * The customer for every test here; book() reads this customer's server bookings even after
	 * App.loggedIn().
	 */
	private static final String JO = "jo@example.com";
	/**
	 * Server status codes passed to StubServer.addBooking and compared with a booking's status.
	 */
	private static final int PENDING = 2, COMPLETED = 5, CANCELLED = 7;
	/**
	 * The tab shell; list() and the assertions find the shown screen through it.
	 */
	private Activity tabs;

	@Before
	public void setUp() {
		App.server();
	}

	@Test
	public void bookedTripIsListedAsCurrentAndCancelled() throws Exception {
		tabs = App.loggedIn();
		long id = book();
		HistoryActivity list = list();
		assertEquals(Arrays.asList(id), ids(list, "currentBookingsContainer"));
		assertEquals(View.GONE, App.tagged(list, "pastBookingSection").getVisibility());
		// a reload waits while a server reply holds the model's lock on the list
		final Object history = TaxiBookerModel.instance().bookingHistory();
		final long main = Thread.currentThread().getId();
		final java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		final boolean[] waited = {false};
		// The helper thread takes the history's monitor. It then checks every 10 ms, for up to 500
		// tries, whether the main thread is blocked on that object, and releases the monitor once
		// it is.
		new Thread(() -> {
			synchronized (history) {
				held.countDown();
				for (int i = 0; i < 500 && !waited[0]; i++) {
					java.lang.management.ThreadInfo info = java.lang.management.ManagementFactory.getThreadMXBean().getThreadInfo(main);
					// The main thread counts as waiting when its lock info names an object with
					// the history's identity hash.
					waited[0] = info.getLockInfo() != null && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(history);
					java.util.concurrent.locks.LockSupport.parkNanos(10000000);
				}
			}
		}).start();
		// The monitor is already held when notifyBookingCancelled runs, so that call must block
		// until the helper releases it.
		held.await();
		TaxiBookerModel.instance().notifyBookingCancelled();
		// This is true only if notifyBookingCancelled waited for the history's lock. A call that
		// never blocked returns before the helper sees it waiting.
		assertTrue(waited[0]);

		cell(list, "currentBookingsContainer", 0).performClick();
		App.idle();
		Activity view = App.current(tabs);
		assertTrue(view instanceof ViewCreatedBookingActivity);
		assertEquals(String.valueOf(id), text(view, "bookingIdText"));
		App.tagged(view, "deleteBookingBtn").performClick();
		waitDialog("Booking " + id + " has been cancelled");
		// The server marks the booking CANCELLED (7), and the screen title changes to Cancelled.
		assertEquals(CANCELLED, StubServer.booking(id).status);
		assertEquals("Cancelled", text(view, "navBarTitle"));

		// OK on the cancellation dialog returns to the list, which now has no current section and
		// shows the booking under past.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		App.idle();
		list = (HistoryActivity) App.current(tabs);
		assertEquals(View.GONE, App.tagged(list, "currentBookingsSection").getVisibility());
		assertEquals(Arrays.asList(id), ids(list, "pastBookingsListView"));
		assertTrue(all(cell(list, "pastBookingsListView", 0)).contains("Cancelled"));
	}

	@Test
	public void mapFollowsTheTaxiAndCallsOrTextsTheDriver() throws Exception {
		tabs = App.loggedIn();
		long id = book();
		assertTrue("a new booking shows on the map", App.current(tabs) instanceof ViewBookingOnMapActivity);
		cell(list(), "currentBookingsContainer", 0).findViewById(R.id.accessory).performClick();
		App.idle();
		final Activity map = App.current(tabs);
		assertTrue(map instanceof ViewBookingOnMapActivity);
		// The map's private marker list, read by reflection. Index 0 is the pickup, and the last
		// entry is the taxi once it is shown.
		List<Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "map"), "markers");
		LatLng pickup = markers.get(0).getPosition();
		assertEquals(View.GONE, App.tagged(map, "onApproachButtonPanel").getVisibility());

		poll();
		App.waitFor("the taxi to accept", () -> App.tagged(map, "onApproachButtonPanel").getVisibility() == View.VISIBLE);
		Marker taxi = markers.get(markers.size() - 1);
		double north = taxi.getPosition().latitude - pickup.latitude;
		// At about 111320 m per degree of latitude, 2000 m north is about 0.01797 degrees; the
		// 1e-4 tolerance is about 11 m.
		assertEquals(2000 / 111320.0, north, 1e-4);
		// The driver number the server sent must appear in both the call intent and the text
		// intent.
		String driver = (String) StubServer.booking(id).data.get("DriverContactNumber");

		App.tagged(map, "callDriverBtn").performClick();
		// The call intent is taken from the shadow's queue of started activities instead of being
		// run.
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + driver, call.getDataString());
		App.tagged(map, "smsDriverBtn").performClick();
		Intent sms = shadowOf(map).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(driver, sms.getStringExtra("address"));

		poll();
		// The same marker object moves: after the next poll, the taxi is 250 m north of the
		// pickup.
		assertEquals(250 / 111320.0, taxi.getPosition().latitude - pickup.latitude, 1e-4);
	}

	@Test
	public void aClosedBookingScreenOrMapNoLongerFollowsTheHistory() throws Exception {
		tabs = App.loggedIn();
		book();
		// The model's listener list, held by reference so its later size shows the current
		// listeners.
		List<?> followers = ReflectionHelpers.getField(TaxiBookerModel.instance(), "_BookingHistoryChangeListener");
		HistoryActivity list = list(); // closes the map that the new booking opened
		// Counted after the new booking's map is closed, so opening and closing the two screens
		// must leave the count unchanged.
		int following = followers.size();
		cell(list, "currentBookingsContainer", 0).performClick();
		App.idle();
		assertTrue(App.current(tabs) instanceof ViewCreatedBookingActivity);
		App.tagged(App.current(tabs), "titleBarCancel").performClick();
		App.idle();
		cell(list, "currentBookingsContainer", 0).findViewById(R.id.accessory).performClick();
		App.idle();
		assertTrue(App.current(tabs) instanceof ViewBookingOnMapActivity);
		App.tagged(App.current(tabs), "titleBarCancel").performClick();
		App.idle();
		assertEquals(list, App.current(tabs));
		assertEquals(following, followers.size());
	}

	@Test
	public void sectionsSplitByStatusAndTimeAndPastPagesByFive() throws Exception {
		StubServer.addCustomer(JO, "secret12", "Jo", "Rider");
		List<Long> past = new ArrayList<Long>();
		// Each id is inserted at index 0, so past ends newest first with the cancelled booking at
		// the head: 13 ids in all.
		for (int i = 0; i < 12; i++) {
			past.add(0, StubServer.addBooking(JO, 0, COMPLETED).id);
		}
		past.add(0, StubServer.addBooking(JO, 0, CANCELLED).id);
		// Judging by the sections asserted below, 180 puts a pending booking in the future section
		// and 0 puts one in the current section.
		long future = StubServer.addBooking(JO, 180, PENDING).id, now = StubServer.addBooking(JO, 0, PENDING).id;
		// 15 is the 13 past bookings plus the 2 pending ones.
		logInWithHistory(15);
		HistoryActivity list = list();
		assertEquals(Arrays.asList(now), ids(list, "currentBookingsContainer"));
		assertEquals(Arrays.asList(future), ids(list, "futureBookingsContainer"));
		// A page is five bookings of all kinds: the two active ones and three past ones.
		assertEquals(past.subList(0, 3), ids(list, "pastBookingsListView"));
		View more = App.tagged(list, "newFiveBookingsBtn");
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// There is no idle after the click, so the list must grow within the click. Five more give
		// 8, and the last five give all 13, after which the button hides.
		assertEquals(past.subList(0, 8), ids(list, "pastBookingsListView"));
		more.performClick();
		assertEquals(past, ids(list, "pastBookingsListView"));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void duplicateReviewsTheSameTripAndPickupBecomesAFavourite() throws Exception {
		tabs = App.loggedIn();
		long id = book();
		cell(list(), "currentBookingsContainer", 0).performClick();
		App.idle();
		Activity view = App.current(tabs);
		String pickup = all(App.tagged(view, "pickupPanel"));
		assertTrue(pickup, pickup.contains("8500 Pena Blvd"));

		// The context menu handler is called directly with a RoboMenuItem carrying the item's id.
		view.onContextItemSelected(new RoboMenuItem(R.id.pickup_as_favourite));
		App.idle();
		Activity favourite = App.current(tabs);
		assertTrue(favourite instanceof AddFavouriteActivity);
		assertTrue(all(favourite.findViewById(R.id.fav_addr)).contains("8500 Pena Blvd"));
		favourite.findViewById(R.id.cancel_button).performClick();
		App.idle();
		// Cancel on the favourite screen returns to this same booking screen instance.
		assertTrue(App.current(tabs) == view);

		view.onContextItemSelected(new RoboMenuItem(R.id.duplicate_booking));
		App.idle();
		Activity review = App.current(tabs);
		assertTrue(review instanceof BookingReviewActivity);
		assertTrue(all(App.tagged(review, "pickupPanel")).contains("8500 Pena Blvd"));
		// Whichever book button BookingReviewActivity shows is the one pressed.
		App.tagged(review, App.tagged(review, "bookTaxiOnlyBtn").isShown() ? "bookTaxiOnlyBtn" : "bookTaxiBtn").performClick();
		App.waitFor("the second booking", () -> StubServer.customer(JO).bookings.size() == 2);
		String again = String.valueOf(StubServer.customer(JO).bookings.get(1).data.get("Locations"));
		// The duplicate carries the original pickup coordinate, and the original booking still
		// holds it as well.
		assertTrue(again, again.contains("Coord={Lat=39.84001333777926, Lng=-104.69164054684894}"));
		assertTrue(String.valueOf(StubServer.booking(id).data.get("Locations")).contains("Coord={Lat=39.84001333777926, Lng=-104.69164054684894}"));
	}

	@Test
	public void completedTripIsRatedAndCancelSendsNoRating() throws Exception {
		StubServer.addCustomer(JO, "secret12", "Jo", "Rider");
		// A completed booking that exists before log-in; logInWithHistory(1) waits for it.
		long id = StubServer.addBooking(JO, 0, COMPLETED).id;
		TaxiBookerModel model = logInWithHistory(1);
		Booking trip = model.bookingHistory().bookingsWithCount(1).get(0);
		list(); // the dialog's rate button goes to the History tab's list, once it has been shown
		App.tab(tabs, 0);

		Activity rate = rateFromCompletedDialog(model, trip);
		rate.findViewById(R.id.cancel_button).performClick();
		App.idle();
		assertTrue(App.current(tabs) instanceof HistoryActivity);
		// The sleep followed by idle gives time for a rating dialog or request to appear, so their
		// absence is meaningful.
		Thread.sleep(300);
		App.idle();
		assertNull(App.dialogText());
		assertNull(StubServer.customer(JO).lastTripRating);

		rate = rateFromCompletedDialog(model, trip);
		((RatingBar) rate.findViewById(R.id.tripRating)).setRating(4);
		((TextView) rate.findViewById(R.id.commentText)).setText("Quick and friendly");
		rate.findViewById(R.id.done_button).performClick();
		waitDialog("Thank you for your feedback");
		assertEquals(4, StubServer.booking(id).rating.get("Rating"));
		assertEquals("Quick and friendly", StubServer.booking(id).rating.get("Comments"));
	}

	/** The tab shell's completed-trip dialog, as the model raises it, and its rate button: the rating screen on the History tab. */
	private Activity rateFromCompletedDialog(TaxiBookerModel model, Booking trip) throws Exception {
		// bookingCompleted is called directly on the model, which raises the completed-trip
		// dialog.
		model.bookingCompleted(trip);
		waitDialog("Booking " + trip.bookingId() + " Completed");
		ShadowDialog.getLatestDialog().findViewById(R.id.other_btn_two).performClick();
		App.idle();
		Activity rate = App.current(tabs);
		assertEquals("Please Rate Your Last Trip", ((TextView) rate.findViewById(R.id.ratingBarTitle)).getText().toString());
		return rate;
	}

	/** Logs Jo in on this phone; returns once the app has the given number of Jo's bookings from the server. */
	private TaxiBookerModel logInWithHistory(int bookings) throws Exception {
		tabs = App.logIn(JO, "secret12");
		TaxiBookerModel model = TaxiBookerModel.instance();
		// Waits until allBookingsId holds exactly this many ids.
		App.waitFor("the booking history", () -> model.bookingHistory().allBookingsId().size() == bookings);
		return model;
	}

	/** Books a taxi now from the first quick location, as the review screen's Book does (TaxiBookerModel.submitBooking). */
	private long book() throws Exception {
		final TaxiBookerModel model = TaxiBookerModel.instance();
		// A booking is built only once both the quick locations and the fleets have loaded.
		App.waitFor("the quick locations", () -> model.quickLocations() != null && model.fleets() != null);
		Booking booking = model.createBookingFromLocation(new BookingLocation(model.quickLocations().list().get(0)));
		booking.setBookingCreationMethod(BookingCreationMethod.EnterAddress);
		booking.setPaymentMethod(model.customer().paymentMethod);
		model.submitBooking(booking, null);
		// Waits on both sides: the server's first booking must exist and its id must be in the
		// model's history.
		App.waitFor("the booking", () -> StubServer.customer(JO).bookings.size() > 0
				&& model.bookingHistory().allBookingsId().contains(StubServer.customer(JO).bookings.get(0).id));
		return StubServer.customer(JO).bookings.get(0).id;
	}

	/** The next status poll at the server's foreground interval, and its answer applied. */
	private void poll() throws Exception {
		// The private step field of the server's first booking is read before and after, to tell
		// when a poll has reached the server.
		final int step = ReflectionHelpers.getField(StubServer.customer(JO).bookings.get(0), "step");
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		App.waitFor("the status poll", () -> (Integer) ReflectionHelpers.getField(StubServer.customer(JO).bookings.get(0), "step") > step);
		// A short real sleep followed by idle lets the reply be applied on the main looper.
		Thread.sleep(200);
		App.idle();
	}

	/** The History tab's list, back from the map that a current booking opens there. */
	private HistoryActivity list() {
		App.tab(tabs, 1);
		Activity shown = App.current(tabs);
		if (shown instanceof ViewBookingOnMapActivity) {
			App.tagged(shown, "titleBarCancel").performClick();
			App.idle();
		}
		return (HistoryActivity) App.current(tabs);
	}

	private static View cell(Activity list, String container, int index) {
		return ((ViewGroup) App.tagged(list, container)).getChildAt(index);
	}

	private static List<Long> ids(Activity list, String container) {
		List<Long> ids = new ArrayList<Long>();
		ViewGroup cells = (ViewGroup) App.tagged(list, container);
		// A hidden section reads as an empty list rather than returning its leftover rows.
		if (cells.isShown()) {
			for (int i = 0; i < cells.getChildCount(); i++) {
				ids.add(((HistoryTableCell) cells.getChildAt(i)).booking().bookingId());
			}
		}
		return ids;
	}

	private static String text(Activity activity, String tag) {
		return ((TextView) App.tagged(activity, tag)).getText().toString();
	}

	/** All the text a view shows, its own and its children's. */
	private static String all(View v) {
		// A TextView adds its text and a newline, and a ViewGroup adds its children's text depth
		// first.
		StringBuilder text = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			text.append(all(((ViewGroup) v).getChildAt(i)));
		}
		return text.toString();
	}

	private static void waitDialog(final String text) throws Exception {
		// dialogText() is checked for null first, since it is null while no dialog shows.
		App.waitFor("a dialog saying " + text, () -> App.dialogText() != null && App.dialogText().contains(text));
	}
}
