/*
 * Drives the Home tab's review screen against the stub server and checks what each chosen option
 * puts into the booking the server stores. setUp starts the server and registers Jo. Each test
 * calls review() first, which fills the tabs and review fields that tap, shown and book read. book
 * submits, waits for the confirmation dialog and returns the newest booking's data map, so
 * assertions read request fields such as Scheduled, Fleet, Locations, PromoCode and Account from
 * it. Tests that need account or card data set it on Jo, or on StubServer, before review().
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdezo.taxibooker.activities.loggedin.booking.AccountActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditCreditCardDetailsActivity;
import com.obdezo.taxibooker.stubserver.StubServer;
import com.obdezo.taxibooker.ui.HistoryTableCell;
import com.obdezo.taxibooker.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The review screen's options (time, vehicle, remark, payment, promo code) reach the booking on the server. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	/**
	 * Registered afresh in setUp. Its bookings list grows as the server accepts bookings, and
	 * book() reads the last entry.
	 */
	private StubServer.Customer jo;
	/**
	 * Both are set by review(). review is reassigned when a duplicated booking opens a new review
	 * screen.
	 */
	private Activity tabs, review;

	@Before
	public void setUp() {
		App.server();
		jo = StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider");
	}

	/** Logs in, sets the device's location and taps Book on the Home tab's map: the review screen. */
	private void review() throws Exception {
		tabs = App.logIn(jo.email, jo.password);
		review = App.review(tabs);
	}

	/** Taps a view of the review screen; the screen that the Home tab shows then. */
	private Activity tap(String tag) {
		App.tagged(review, tag).performClick();
		App.idle();
		return App.current(tabs);
	}

	private String shown(String tag) {
		return ((TextView) App.tagged(review, tag)).getText().toString();
	}

	/** Taps the button that submits; the newest booking the server then holds. */
	private Map<String, Object> book(Activity screen, String button) throws Exception {
		App.tagged(screen, button).performClick();
		// The wait ends once a dialog shows text without the progress wording "Booking taxi",
		// meaning the server's answer has replaced it.
		App.waitFor("the server's answer", () -> App.dialogText() != null && !App.dialogText().contains("Booking taxi"));
		String answer = App.dialogText();
		assertTrue(answer, answer.contains("Created booking #"));
		// The newest booking is the last in Jo's list. Its id must appear in the dialog, which
		// ties the confirmation to this submission and not to an earlier one.
		StubServer.Booking last = jo.bookings.get(jo.bookings.size() - 1);
		assertTrue(answer, answer.contains("#" + last.id));
		return last.data;
	}

	private static int id(Map<String, Object> booking, String key) {
		// Fleet and CarType go out as nested maps. Their Id is read through Number, so any numeric
		// type compares.
		return ((Number) ((Map<?, ?>) booking.get(key)).get("Id")).intValue();
	}

	/**
	 * The latest dialog is taken as the picker, because nothing else opens between the tap and
	 * this lookup.
	 */
	private Dialog picker() {
		tap("whenPanel");
		return ShadowDialog.getLatestDialog();
	}

	/** Drags a wheel by whole items (negative: on to later items) and lets it settle as the display draws it. */
	private static void drag(View wheel, int items) {
		// All events share the down time t. The ten moves are spaced 50 ms apart, so the wheel
		// sees a steady one-second drag.
		long t = SystemClock.uptimeMillis();
		// One item is taken as a fifth of the wheel's height. So items = -1 on a 500-pixel wheel
		// moves the touch from y 250 up to 150, one item.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, item = wheel.getHeight() / 5f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + item * items * i / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + item * items, 0));
		View root = wheel.getRootView();
		// The root is drawn 120 times, each after 16 ms of main-looper time, about two seconds in
		// all, so the scroll has time to finish before the wheels are read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 120; frame++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			root.draw(canvas);
		}
	}

	@Test
	public void aLaterTimeGoesOutAsTheBookingsTime() throws Exception {
		review();
		Dialog picker = picker();
		WheelView hour = (WheelView) picker.findViewById(R.id.hour), minute = (WheelView) picker.findViewById(R.id.mins), days = (WheelView) picker.findViewById(R.id.day);
		// the day after the picker's first day: tomorrow, or the day after when now rounds up past midnight
		int first = days.currentItem();
		drag(days, -1);
		// Hour item 0 shows 1 and minute items step by five minutes. So hour item 2 with minute
		// item 3 reads 3:15.
		String time = String.format("%d:%02d", hour.currentItem() + 1, minute.currentItem() * 5);
		picker.findViewById(R.id.done_button).performClick();
		App.idle();
		assertTrue(shown("pickupDateTime"), shown("pickupDateTime").startsWith(time));

		Calendar day = Calendar.getInstance(), scheduled = Calendar.getInstance();
		// first is the day item's offset from today before the drag, so today plus first + 1 days
		// is the day dragged to.
		day.add(Calendar.DATE, first + 1);
		scheduled.setTime((Date) book(review, "bookTaxiBtn").get("Scheduled"));
		assertEquals(day.get(Calendar.DAY_OF_YEAR), scheduled.get(Calendar.DAY_OF_YEAR));
		// Calendar.HOUR is 0 at twelve o'clock, so 0 is printed as 12 to match the wheel's label.
		assertEquals(time, String.format("%d:%02d", scheduled.get(Calendar.HOUR) == 0 ? 12 : scheduled.get(Calendar.HOUR), scheduled.get(Calendar.MINUTE)));
	}

	/** The picker's rule: a time before now moves the wheels back to now, rounded up to five minutes. */
	@Test
	public void aPastTimeIsRefusedAndNowBooksTheNextTaxi() throws Exception {
		review();
		Dialog picker = picker();
		WheelView hour = (WheelView) picker.findViewById(R.id.hour), minute = (WheelView) picker.findViewById(R.id.mins);
		// From twelve an hour back is eleven on the other side of noon or midnight: a minute back then.
		boolean twelve = hour.currentItem() == 11;
		assumeFalse("twelve o'clock sharp has no earlier item on either wheel", twelve && minute.currentItem() == 0);
		drag(twelve ? minute : hour, 1);
		Calendar now = Calendar.getInstance();
		// Adding four minutes and dividing by five gives the rounded-up mark. 10:21 becomes 10:25,
		// minute item 5; 10:20 stays 10:20, item 4; 10:57 becomes 11:01, so the hour moves on and
		// the minute item is 0. (HOUR + 11) % 12 maps one o'clock to item 0 and twelve (HOUR 0) to
		// item 11.
		now.add(Calendar.MINUTE, 4);
		assertEquals((now.get(Calendar.HOUR) + 11) % 12, hour.currentItem());
		assertEquals(now.get(Calendar.MINUTE) / 5, minute.currentItem());

		picker.findViewById(R.id.cancel_button).performClick();
		App.idle();
		// Cancelling after the reset leaves the pickup time as Now. The booking's Scheduled must
		// then lie within five seconds of the moment it was submitted.
		assertEquals("Now", shown("pickupDateTime"));
		long booked = System.currentTimeMillis();
		assertTrue(Math.abs(((Date) book(review, "bookTaxiBtn").get("Scheduled")).getTime() - booked) < 5000);
	}

	@Test
	public void aChosenVehicleGoesOutAsFleetAndCarTypeAndADuplicateKeepsIt() throws Exception {
		review();
		ViewGroup fleets = (ViewGroup) App.tagged(tap("vehicleTypePanel"), "fleetListView");
		// Tapping the last fleet row must lead straight back to the review screen, showing SUV.
		fleets.getChildAt(fleets.getChildCount() - 1).performClick();
		App.idle();
		assertTrue(App.current(tabs) == review);
		assertEquals("SUV", shown("vehicleType"));
		Map<String, Object> booking = book(review, "bookTaxiBtn");
		assertEquals(2, id(booking, "Fleet"));
		assertEquals(6, id(booking, "CarType"));

		// The booking from the History tab's list, duplicated from its menu.
		ArrayList<View> ok = new ArrayList<View>();
		// The booking confirmation is dismissed through its OK button before the tab switch.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		App.tab(tabs, 1);
		App.tagged(App.current(tabs), "titleBarCancel").performClick();
		final ArrayList<View> cells = new ArrayList<View>();
		App.waitFor("the booking in the history", () -> {
			// findViewsWithText appends to the list. Each poll adds to the same list, which is
			// read only once it is non-empty.
			App.current(tabs).getWindow().getDecorView().findViewsWithText(cells, "Larimer", View.FIND_VIEWS_WITH_TEXT);
			return !cells.isEmpty();
		});
		View cell = cells.get(0);
		// The matching text sits inside a cell, so the loop climbs parents up to the
		// HistoryTableCell, the view that takes the click.
		while (!(cell instanceof HistoryTableCell)) {
			cell = (View) cell.getParent();
		}
		cell.performClick();
		App.idle();
		// No context menu is opened. The duplicate item is passed straight to
		// onContextItemSelected on the screen shown after the cell's click.
		App.current(tabs).onContextItemSelected(new RoboMenuItem(R.id.duplicate_booking));
		App.idle();
		review = App.current(tabs);
		// The duplicate opens a new review screen. It must carry the SUV choice and send the same
		// fleet and car type ids as the first booking.
		assertEquals("SUV", shown("vehicleType"));
		booking = book(review, "bookTaxiBtn");
		assertEquals(2, id(booking, "Fleet"));
		assertEquals(6, id(booking, "CarType"));
	}

	@Test
	public void aListedOrTypedRemarkGoesOutWithThePickup() throws Exception {
		review();
		((ViewGroup) App.tagged(tap("remarkPanel"), "remarksListView")).getChildAt(2).performClick();
		App.idle();
		assertEquals("Have luggage", shown("remark"));
		Activity remarks = tap("remarkPanel");
		App.type(remarks, "customRemarkEditText", "Blue door by the gate");
		App.tagged(remarks, "titleBarDone").performClick();
		App.idle();
		assertEquals("Blue door by the gate", shown("remark"));

		// The remark travels on the first entry of Locations, the pickup, as a map whose Note
		// holds the text.
		Map<?, ?> pickup = (Map<?, ?>) ((List<?>) book(review, "bookTaxiBtn").get("Locations")).get(0);
		assertEquals("Blue door by the gate", ((Map<?, ?>) pickup.get("Remark")).get("Note"));
	}

	@Test
	public void aListedPromoCodeGoesOutWithTheBooking() throws Exception {
		review();
		final Activity promo = tap("promoCodePanel");
		// The codes arrive later, so the list is polled until it has entries. Only then is
		// position 1 clicked.
		App.waitFor("the active promo codes", () -> ((ListView) App.tagged(promo, "listPromoCodes")).getCount() > 0);
		((ListView) App.tagged(promo, "listPromoCodes")).performItemClick(null, 1, 1);
		App.idle();
		assertEquals("AIRPORT10", shown("promoCodeText"));
		assertEquals("AIRPORT10", book(review, "bookTaxiBtn").get("PromoCode"));
	}

	@Test
	public void aTypedPromoCodeGoesOutAndTheServersRefusalShows() throws Exception {
		review();
		Activity promo = tap("promoCodePanel");
		App.type(promo, "newPromoCode", "NOSUCH1");
		App.tagged(promo, "titleBarDone").performClick();
		App.idle();
		assertEquals("NOSUCH1", shown("promoCodeText"));
		// The tap bypasses book() because no confirmation comes. The refusal must name the typed
		// code, and Jo's booking list must stay empty.
		tap("bookTaxiBtn");
		App.waitFor("the refusal", () -> App.dialogText() != null && App.dialogText().contains("The promo code NOSUCH1 is not valid"));
		assertTrue(jo.bookings.isEmpty());
	}

	@Test
	public void accountPaymentTakesTheSavedAccountAndAsksForTheOrderNumber() throws Exception {
		// The account as saving it in Settings leaves it on the server.
		Object[] saved = {"AccountNumber", "300400", "UserNumber", "17", "AccountPin", "1111", "UserPin", "7777", "CostCentreId", 10,
			"CostCentreName", "Emergency", "OrderNumberRequired", true};
		// saved alternates keys and values, so the loop steps by two. The linked map keeps the
		// keys in the order listed.
		jo.account = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < saved.length; i += 2) {
			jo.account.put((String) saved[i], saved[i + 1]);
		}
		review();
		App.tagged(tap("paymentPanel"), "accountPaymentType").performClick();
		// The wait lasts until the account check brings the Home tab back to the review screen.
		App.waitFor("the account check", () -> App.current(tabs) == review);
		assertEquals("Account", shown("paymentValue"));

		tap("bookTaxiBtn");
		App.waitFor("the order number screen", () -> App.current(tabs) instanceof AccountActivity);
		Activity account = App.current(tabs);
		// Both PINs of the saved account must appear masked by a password transformation on the
		// account screen.
		for (String pin : new String[] {"1111", "7777"}) {
			assertTrue(pin, ((TextView) App.shown(account, pin)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
		}
		ArrayList<View> row = new ArrayList<View>();
		App.tagged(account, "accountTableLayout").findViewsWithText(row, "Order number", View.FIND_VIEWS_WITH_TEXT);
		((View) row.get(0).getParent()).performClick();
		App.idle();
		Activity orderNumber = App.current(tabs);
		App.type(orderNumber, "editTextField", "PO-4471");
		App.tagged(orderNumber, "titleBarDone").performClick();
		App.idle();
		// On account payment the booking is submitted from the account screen's Done button, not
		// from the review screen.
		Map<String, Object> booking = book(account, "titleBarDone");
		assertEquals(true, booking.get("PayByAccount"));
		Map<?, ?> sent = (Map<?, ?>) booking.get("Account");
		assertEquals("300400", sent.get("AccountNumber"));
		assertEquals("PO-4471", sent.get("OrderNumber"));
		assertEquals(10, ((Number) sent.get("CostCentreId")).intValue());
	}

	@Test
	public void cardPaymentUsesTheRegisteredCard() throws Exception {
		// Card bookings are turned on at the server, and Jo gets a card with an rcci, so choosing
		// card payment can go straight back to review.
		StubServer.cardBookings = true;
		jo.card = new StubServer.Card();
		jo.card.rcci = "RCCI-77";
		review();
		App.tagged(tap("paymentPanel"), "creditCardPaymentType").performClick();
		App.idle();
		assertEquals("Card", shown("paymentValue"));
		Map<String, Object> booking = book(review, "bookTaxiBtn");
		assertEquals(true, booking.get("PayByCreditCard"));
		assertEquals(3, ((Number) booking.get("PaymentType")).intValue());
	}

	@Test
	public void cardPaymentWithoutACardOpensTheCardEntry() throws Exception {
		StubServer.cardBookings = true;
		review();
		App.tagged(tap("paymentPanel"), "creditCardPaymentType").performClick();
		App.idle();
		// Without a saved card, the card choice must open card entry. The current class name
		// serves as the failure message.
		assertTrue(App.current(tabs).getClass().getName(), App.current(tabs) instanceof EditCreditCardDetailsActivity);
	}
}
