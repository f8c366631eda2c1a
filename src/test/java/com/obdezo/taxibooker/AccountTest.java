/*
 * Robolectric tests of the Settings tab's business-account screens: account number and PIN, an
 * optional user number and PIN, a chosen or typed cost centre, then save, read-back and delete.
 * Each step goes through screens the app opens inside the tab. App.waitScreen is used because
 * validation and saving call the StubServer on other threads. Results are checked in the server's
 * stored account map through me() and in TaxiBookerModel. The enter helper fills one pair of
 * fields, whichever pair the screen asks for next.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obdezo.taxibooker.activities.loggedin.booking.AccountActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.AccountEditTextActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.CostCentreActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditTextActivity;
import com.obdezo.taxibooker.activities.loggedin.settings.SettingsActivity;
import com.obdezo.taxibooker.bitskillz.settings.EditDefaultsActivity;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;
import java.util.concurrent.Callable;

/** Settings → Account details: the business account with its PIN, user and cost centre, saved, read back and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Activity tabs;

	@Before
	public void setUp() throws Exception {
		App.server();
		tabs = App.loggedIn();
		// Tab 3 is Settings, so every test starts on the screen that lists Account details.
		App.tab(tabs, 3);
	}

	@Test
	public void accountWithACostCentreIsSavedReadBackUsedAndDeleted() throws Exception {
		Activity account = openAccount();
		// Account number, then PIN; for this account the next screen is the cost-centre list,
		// which enter returns.
		Activity centres = enter(account, "100200", "4321");
		App.click(centres, "Corporate");
		App.tagged(centres, "titleBarDone").performClick();
		// Done on the cost-centre list goes back to the account screen; idle lets that finish
		// before the account's Done is pressed.
		App.idle();
		App.tagged(account, "titleBarDone").performClick();
		App.waitDialog("Changed successfully");
		// The server's account map, keyed by field name; CostCentreId is held as a number, the
		// other values as strings.
		Map<String, Object> saved = me().account;
		assertEquals("100200", saved.get("AccountNumber"));
		assertEquals("4321", saved.get("AccountPin"));
		assertEquals(2, saved.get("CostCentreId"));
		assertEquals("Corporate", saved.get("CostCentreName"));
		assertTrue(TaxiBookerModel.instance().customer().isAccountAvailable());

		// Account as the default payment: the server holds it and a new booking starts from it.
		App.dialogOk();
		App.click(App.current(tabs), "Booking defaults");
		Activity defaults = App.waitScreen(tabs, EditDefaultsActivity.class, null);
		// The toggle's second button; afterwards the server's paymentTypeId is expected to be 2.
		App.tagged(defaults, "paymentTypeToggle").findViewById(R.id.toggleBtnTwo).performClick();
		App.tagged(defaults, "titleBarDone").performClick();
		App.waitDialog("Changed Successfully");
		App.dialogOk();
		assertEquals(2, me().paymentTypeId);
		// App.review goes from the Home tab's map pin to the review screen, whose payment row
		// should now read Account.
		Activity review = App.review(tabs);
		assertEquals("Account", ((TextView) App.tagged(review, "paymentValue")).getText().toString());

		// Read back with GetAccountDetails, then deleted from its menu.
		App.tab(tabs, 3);
		account = openAccount();
		// A saved account reopens with its done button reading Edit, showing the stored number and
		// offering delete.
		assertEquals("Edit", ((TextView) account.findViewById(R.id.done_button)).getText().toString());
		assertNotNull(App.shown(account, "100200"));
		assertEquals(View.VISIBLE, App.tagged(account, "deleteAccountBtn").getVisibility());
		// Delete runs from the context menu. The app returns to Settings, the server drops the
		// account and paymentTypeId goes back to 1.
		account.onContextItemSelected(new RoboMenuItem(R.id.delete_account));
		App.waitScreen(tabs, SettingsActivity.class, null);
		assertNull(me().account);
		assertEquals(1, me().paymentTypeId);
		assertFalse(TaxiBookerModel.instance().customer().isAccountAvailable());
	}

	@Test
	public void costCentreChosenAfterAUserNumberReachesTheServer() throws Exception {
		Activity account = openAccount();
		// This account asks for a user number next instead of a cost centre, so enter returns an
		// EditTextActivity, and the second enter starts from it.
		Activity user = enter(account, "500600", "2222");
		Activity centres = enter(user, "21", "5555");
		App.click(centres, "Admin");
		App.tagged(centres, "titleBarDone").performClick();
		App.idle();
		// Done on the account screen is checked as enabled once the cost centre has been chosen.
		assertTrue("Done is enabled", App.tagged(account, "titleBarDone").isEnabled());
		App.tagged(account, "titleBarDone").performClick();
		App.waitDialog("Changed successfully");
		assertEquals("21", me().account.get("UserNumber"));
		// CostCentreId is the number the list gives Admin, while UserNumber stays the typed
		// string.
		assertEquals(21, me().account.get("CostCentreId"));
		assertEquals("Admin", me().account.get("CostCentreName"));
	}

	@Test
	public void freeTextCostCentreWhereTheAccountAllowsIt() throws Exception {
		Activity account = openAccount();
		// Account 300400, then user 17, ends on a cost-centre screen whose list's first child is
		// an editable text field.
		Activity centres = enter(enter(account, "300400", "1111"), "17", "7777");
		((TextView) ((android.view.ViewGroup) App.tagged(centres, "costcentreListView")).getChildAt(0)).setText("Night shift");
		App.tagged(centres, "titleBarDone").performClick();
		App.idle();
		App.tagged(account, "titleBarDone").performClick();
		App.waitDialog("Changed successfully");
		assertEquals("Night shift", me().account.get("CostCentreName"));
		assertEquals(-1, me().account.get("CostCentreId"));
	}

	@Test
	public void unknownAndSuspendedAccountNumbersAreRefused() throws Exception {
		Activity account = openAccount();
		// Opens the number screen by its row instead of through enter, so each refusal can be
		// checked on its own.
		App.click(account, "Account number");
		Activity number = App.waitScreen(tabs, AccountEditTextActivity.class, null);
		App.type(number, "editTextField", "999999");
		App.tagged(number, "titleBarDone").performClick();
		// 999999 is refused with a dialog naming Account Number; 900900 is refused with Inactive
		// Account.
		App.waitDialog("Account Number");
		App.dialogOk();
		App.type(number, "editTextField", "900900");
		App.tagged(number, "titleBarDone").performClick();
		App.waitDialog("Inactive Account");
		App.dialogOk();
		// After a refusal the number screen stays shown, so another number can be typed.
		assertTrue("the number stays open for another try", App.current(tabs) == number);
		number.findViewById(R.id.cancel_button).performClick();
		App.idle();
		assertTrue(App.current(tabs) == account);
		// Cancel returns to the account screen without the refused number, and nothing reaches the
		// server.
		assertNull(App.shown(account, "900900"));
		assertNull(me().account);
	}

	@Test
	public void aRequiredFieldLeftEmptyKeepsTheAccountFromBeingSaved() throws Exception {
		Activity account = openAccount();
		App.click(account, "Account number");
		Activity number = App.waitScreen(tabs, AccountEditTextActivity.class, null);
		// Done stays disabled until a number is typed.
		assertFalse(number.findViewById(R.id.done_button).isEnabled());
		App.type(number, "editTextField", "100200");
		App.tagged(number, "titleBarDone").performClick();
		Activity pin = App.waitScreen(tabs, EditTextActivity.class, null);
		assertFalse("Done waits for the PIN", pin.findViewById(R.id.done_button).isEnabled());
		((TextView) App.tagged(pin, "editTextField")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		App.idle();
		assertTrue("the keyboard's Done waits for the PIN too", App.current(tabs) == pin);
		pin.findViewById(R.id.cancel_button).performClick();
		App.idle();
		assertTrue(App.current(tabs) == account);
		assertFalse("Done waits for the PIN and the cost centre", App.tagged(account, "titleBarDone").isEnabled());
		// The row showing Required opens an EditTextActivity for the missing field.
		App.click(account, "Required");
		assertTrue(App.current(tabs) instanceof EditTextActivity);
		assertNull(me().account);
	}

	/**
	 * Opens the account screen from whatever the Settings tab shows now.
	 */
	private Activity openAccount() throws Exception {
		App.click(App.current(tabs), "Account details");
		return App.waitScreen(tabs, AccountActivity.class, null);
	}

	/**
	 * Fills in the two fields the screen asks for next (account number and PIN, or user number and user PIN),
	 * from the given screen on; returns the screen that shows after them.
	 */
	private Activity enter(Activity from, String first, String second) throws Exception {
		Activity field;
		// From the account screen the first field must be opened by its row; from an
		// EditTextActivity, such as the user number screen, the field is already shown.
		if (from instanceof AccountActivity) {
			App.click(from, "Account number");
			field = App.waitScreen(tabs, AccountEditTextActivity.class, null);
		} else {
			field = from;
		}
		App.type(field, "editTextField", first);
		App.tagged(field, "titleBarDone").performClick();
		// Passing field as other keeps the wait from stopping on the first screen, since both are
		// EditTextActivity.
		Activity next = App.waitScreen(tabs, EditTextActivity.class, field);
		App.type(next, "editTextField", second);
		App.tagged(next, "titleBarDone").performClick();
		// After the second Done the app shows either a cost-centre list or another text field,
		// depending on the account. This wait can pass while next itself is still shown.
		App.waitFor("the next screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return App.current(tabs) instanceof EditTextActivity || App.current(tabs) instanceof CostCentreActivity;
			}
		});
		// For a text field, waiting for an EditTextActivity other than next is what makes sure a
		// new screen has opened.
		return App.current(tabs) instanceof CostCentreActivity ? App.current(tabs) : App.waitScreen(tabs, EditTextActivity.class, next);
	}

	/**
	 * Looks the customer up by email on each call, so every check reads the server's current
	 * record.
	 */
	private static StubServer.Customer me() {
		return StubServer.customer("jo@example.com");
	}
}
