/*
 * Drives the card flows through Robolectric against StubServer. setUp logs in with card bookings
 * enabled and a located device. Each test then taps through the booking review or the settings tab
 * and fills the card form's TextCells. It checks both the dialogs the app shows and what
 * StubServer stored on jo's record. The helpers share one pattern: act on a view, run the app
 * until its progress dialog clears, then read the dialog or a cell. Cell and field reads walk the
 * view tree, so they depend on the order in which the layouts place their views.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdezo.taxibooker.activities.loggedin.common.EditCreditCardDetailsActivity;
import com.obdezo.taxibooker.activities.loggedin.common.PartialCreditCardDetailsActivity;
import com.obdezo.taxibooker.activities.loggedin.settings.SettingsActivity;
import com.obdezo.taxibooker.stubserver.StubServer;
import com.obdezo.taxibooker.ui.TextCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** A payment card registered with the gateway (typed or scanned), paid with, checked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * Two years ahead keeps every typed expiry in the future whenever the suite runs. The form
	 * holds only the last two digits, YEAR % 100.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 2;
	private Activity tabs;
	private StubServer.Customer jo;

	@Before
	public void setUp() throws Exception {
		App.server();
		// Set before login, so the app offers the card payment type that the first test picks on
		// the review screen.
		StubServer.cardBookings = true;
		tabs = App.loggedIn();
		// The tests read jo's card and bookings to see what the app actually sent to the stub.
		jo = StubServer.customer("jo@example.com");
		// the card's registration sends the device's location
		App.locateHome(tabs);
	}

	@Test
	public void aScannedCardPaysABookingThenSettingsChecksEditsAndDeletesIt() throws Exception {
		Activity review = App.review(tabs);
		App.tagged(review, "paymentPanel").performClick();
		App.idle();
		App.tagged(App.current(tabs), "creditCardPaymentType").performClick();
		App.idle();
		Activity edit = App.current(tabs);
		assertTrue(edit instanceof EditCreditCardDetailsActivity);

		fill(edit, "nameOnCard", "Jo Rider");
		App.row(edit, "Scan card").performClick();
		// Peeks at the scanner's start intent without taking it off the queue, so receiveResult
		// below can match the result to this request.
		Intent scan = shadowOf(tabs).peekNextStartedActivity();
		Activity scanner = App.next(tabs);
		List<EditText> fields = new ArrayList<EditText>();
		// Gathers the scanner's EditTexts in layout order. The loop below assumes that order is
		// number, month, year, security code.
		edits(scanner.getWindow().getDecorView(), fields);
		String[] typed = {"5555555555554444", "3", String.valueOf(YEAR), "456"};
		for (int i = 0; i < typed.length; i++) {
			fields.get(i).setText(typed[i]);
		}
		App.row(scanner, "Done").performClick();
		// Robolectric does not carry a finished activity's result back by itself, so the scanner's
		// result code and intent are handed to the tab host here, as the system would.
		shadowOf(tabs).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		App.idle();
		// The scanner was given month "3"; the form shows it zero-padded to "03".
		assertEquals("03", field(edit, "expiryMonth"));
		assertEquals(String.valueOf(YEAR % 100), field(edit, "expiryYear"));
		assertEquals("456", field(edit, "ccv"));

		// Only the first line of the gateway's dialog is compared.
		assertEquals("Card Verified", done(edit).split("\n")[0]);
		// The stub keeps the number masked to its last four digits.
		assertEquals("XXXXXXXXXXXX4444", jo.card.truncatedPan);
		assertEquals("03", jo.card.expiryMonth);
		App.dialogOk();
		// Confirming returns to the same review instance, which now shows Card as the payment.
		assertTrue(App.current(tabs) == review);
		assertEquals("Card", ((TextView) App.tagged(review, "paymentValue")).getText().toString());
		App.tagged(review, "bookTaxiBtn").performClick();
		// The booking is created asynchronously, so the test waits on the dialog text rather than
		// asserting at once.
		App.waitFor("the booking", new Callable<Boolean>() {
			public Boolean call() {
				return App.dialogText() != null && App.dialogText().contains("Created booking");
			}
		});
		Map<String, Object> booking = jo.bookings.get(0).data;
		assertEquals(true, booking.get("PayByCreditCard"));

		// Tab 3 is the settings tab; with a card on file, its card row opens the partial details
		// screen.
		App.tab(tabs, 3);
		App.current(tabs).findViewById(R.id.credit_card_details).performClick();
		settle();
		Activity partial = App.current(tabs);
		assertTrue(partial instanceof PartialCreditCardDetailsActivity);
		assertEquals("**** XXXXXXXXXXXX4444", cell(partial, R.id.card_number));
		assertEquals("MasterCard", cell(partial, R.id.card_type));
		App.click(partial, "Edit");
		Activity edit2 = App.current(tabs);
		fill(edit2, "nameOnCard", "Jo Rider");
		// A different number replaces the card, so the masked number below changes from 4444 to
		// 1111.
		fill(edit2, "cardNumber", "4111111111111111");
		fill(edit2, "expiryMonth", "07");
		fill(edit2, "expiryYear", String.valueOf(YEAR % 100));
		fill(edit2, "ccv", "123");
		shows("successfully verified", done(edit2));
		App.dialogOk();
		assertTrue(App.current(tabs) == partial);
		assertEquals("**** XXXXXXXXXXXX1111", cell(partial, R.id.card_number));
		// Deleting clears jo's card on the stub and leaves the settings screen in front.
		partial.findViewById(R.id.delete_button).performClick();
		settle();
		assertNull(jo.card);
		assertTrue(App.current(tabs) instanceof SettingsActivity);
	}

	@Test
	public void theGatewaysMessageRefusesATypedCardAndSettingsAnExpiredOne() throws Exception {
		App.tab(tabs, 3);
		App.current(tabs).findViewById(R.id.credit_card_details).performClick();
		App.idle();
		Activity edit = App.current(tabs);
		fill(edit, "nameOnCard", "Jo Rider");
		// Differs from the number accepted later only in its last digit, and the gateway refuses
		// it.
		fill(edit, "cardNumber", "4111111111111112");
		fill(edit, "expiryMonth", "7");
		fill(edit, "expiryYear", String.valueOf(YEAR % 100));
		fill(edit, "ccv", "123");
		// Done stays disabled while the month has a single digit.
		assertFalse("a one-digit month", edit.findViewById(R.id.done_button).isEnabled());
		fill(edit, "expiryMonth", "07");
		shows("The card number is not valid", done(edit));
		App.dialogOk();
		fill(edit, "cardNumber", "4111111111111111");
		// "00" passes the two-digit rule, but the gateway answers that the card has expired.
		fill(edit, "expiryMonth", "00");
		shows("The card has expired", done(edit));
		App.dialogOk();
		assertNull(jo.card);
		// After a refusal the form stays open, so the entries can be corrected and sent again.
		assertTrue(App.current(tabs) == edit);

		fill(edit, "expiryMonth", "07");
		shows("successfully verified", done(edit));
		assertEquals("XXXXXXXXXXXX1111", jo.card.truncatedPan);
		App.dialogOk();
		Activity partial = App.current(tabs);
		assertEquals("**** XXXXXXXXXXXX1111", cell(partial, R.id.card_number));
		assertEquals("07", cell(partial, R.id.expiry_month));
		partial.findViewById(R.id.back_button).performClick();
		App.idle();

		// Puts a past two-digit year on the stored card behind the app's back, so opening the card
		// row takes the expired path.
		jo.card.expiryYear = "20";
		App.current(tabs).findViewById(R.id.credit_card_details).performClick();
		settle();
		shows("The card has expired, please update your card details", App.dialogText());
		App.dialogOk();
		// Confirming the expired message leads straight to the edit form, not to the partial
		// details.
		assertTrue(App.current(tabs) instanceof EditCreditCardDetailsActivity);
	}

	/** Taps Done on the card form; the dialog that the gateway's answer brings. */
	private static String done(Activity edit) throws Exception {
		// The returned text is null when no dialog is up after the wait.
		edit.findViewById(R.id.done_button).performClick();
		settle();
		return App.dialogText();
	}

	/** Runs until no progress dialog ("Please Wait...") shows. */
	private static void settle() throws Exception {
		// True once no dialog is shown or the dialog is not the progress one, so a result dialog
		// also ends the wait.
		App.waitFor("the gateway's answer", new Callable<Boolean>() {
			public Boolean call() {
				return App.dialogText() == null || !App.dialogText().contains("Please Wait");
			}
		});
	}

	private static void shows(String part, String text) {
		// On failure the message is the whole dialog text, or null when no dialog appeared.
		assertTrue(text, text != null && text.contains(part));
	}

	private static void fill(Activity a, String tag, String text) {
		((TextCell) App.tagged(a, tag)).setFieldValue(text);
	}

	private static String field(Activity a, String tag) {
		return ((TextCell) App.tagged(a, tag)).getFieldValue();
	}

	/**
	 * Takes the last text found under the view, the value after its caption. With no visible
	 * non-empty TextView there, get(-1) throws IndexOutOfBoundsException.
	 */
	private static String cell(Activity a, int id) {
		List<String> texts = new ArrayList<String>();
		texts(a.findViewById(id), texts);
		return texts.get(texts.size() - 1);
	}

	private static void texts(View v, List<String> out) {
		// Pre-order walk: a TextView is added before anything nested in it. Only the view's own
		// visibility is checked, not its parents'.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Also pre-order, so the list follows the layout's order of fields.
	 */
	private static void edits(View v, List<EditText> out) {
		if (v instanceof EditText) out.add((EditText) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
	}

}
