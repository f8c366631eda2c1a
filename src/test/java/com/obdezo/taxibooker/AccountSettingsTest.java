/*
 * Robolectric tests of the Settings tab's personal-details and change-password screens. Each test
 * runs against a freshly reset StubServer with a logged-in customer. setUp moves to tab 3, so
 * every test starts on the settings screen and checks that it is current again after a save. The
 * checks read both the server's customer record and TaxiBookerModel, so a change counts only when
 * it reaches both. The helpers open a row, read or fill tagged fields and dismiss the confirming
 * dialog.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdezo.taxibooker.activities.loggedin.common.TaxiBookerTabActivity;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Settings → Details and Settings → Password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
	/**
	 * Tab shell returned by the log-in; App.current reads the shown screen through it.
	 */
	private Activity tabs;
	/**
	 * Screen shown after switching to tab 3; tests compare against it to prove a form closed back
	 * to it.
	 */
	private Activity settings;
	/**
	 * The server's record of the logged-in customer, read after a save to see what the app
	 * actually sent.
	 */
	private StubServer.Customer jo;

	@Before
	public void setUp() throws Exception {
		// Must run first: the reset leaves the server empty, so the customer that loggedIn adds
		// starts from known values.
		App.server();
		tabs = App.loggedIn();
		// Fetched after loggedIn, because loggedIn is what adds this customer to the server.
		jo = StubServer.customer("jo@example.com");
		App.tab(tabs, 3);
		settings = App.current(tabs);
	}

	@Test
	public void changedDetailsReachTheServerAndTheModel() throws Exception {
		Activity details = open("Personal details");
		// The form starts filled from the customer's current values, the ones added at log-in.
		assertEquals("Jo", field(details, "fistNameEdit"));
		assertEquals("Rider", field(details, "lastNameEdit"));
		assertEquals("3035550100", field(details, "phoneEdit"));
		App.type(details, "fistNameEdit", "Joanna");
		App.type(details, "phoneEdit", "3035550199");
		details.findViewById(R.id.done_button).performClick();
		// The save is only known to have reached the server once this dialog shows, so the checks
		// below depend on this wait.
		closeDialogSaying("Your details have been saved");
		assertEquals(settings, App.current(tabs));
		assertEquals("Joanna", jo.firstName);
		// The last name was not typed, so it must keep its old value rather than being blanked.
		assertEquals("Rider", jo.lastName);
		assertEquals("3035550199", jo.contactNumber);
		assertEquals("Joanna", TaxiBookerModel.instance().customer().firstName());
		assertEquals("3035550199", TaxiBookerModel.instance().customer().contactNumber());
	}

	@Test
	public void theNewPasswordIsTheOneTheNextLogInNeeds() throws Exception {
		Activity password = open("Change password");
		fill(password, "secret12", "better34", "better34");
		password.findViewById(R.id.ok_button).performClick();
		closeDialogSaying("Your password has been changed");
		assertEquals(settings, App.current(tabs));
		assertEquals("better34", jo.password);

		// Logs out through the settings context menu; the tab shell finishing shows the log-out
		// completed.
		settings.onContextItemSelected(new RoboMenuItem(R.id.yes_logout_item));
		App.waitFor("the tabs to close", () -> tabs.isFinishing());
		// A log-in with the new password reaching the tab shell proves the server now checks
		// against the changed one.
		assertTrue(App.logIn("jo@example.com", "better34") instanceof TaxiBookerTabActivity);
	}

	@Test
	public void theFormHoldsBackEmptyAndMismatchedPasswords() throws Exception {
		Activity password = open("Change password");
		View ok = password.findViewById(R.id.ok_button);
		// With every field empty, OK stays hidden and the hints for the old and new passwords
		// show.
		assertEquals(View.GONE, ok.getVisibility());
		assertEquals(View.VISIBLE, password.findViewById(R.id.old_password_hint_tv).getVisibility());
		assertEquals(View.VISIBLE, password.findViewById(R.id.new_password_hint_tv).getVisibility());

		fill(password, "secret12", "better34", "better35");
		// better34 against better35 is a mismatch, so the confirmation hint shows and OK stays
		// hidden.
		assertEquals(View.VISIBLE, password.findViewById(R.id.new_pwd_confirm_hint_tv).getVisibility());
		assertEquals(View.GONE, ok.getVisibility());
		// Changing the new password to the confirmation's text also settles the match.
		App.type(password, "newPasswordEdit", "better35");
		assertEquals(View.GONE, password.findViewById(R.id.new_pwd_confirm_hint_tv).getVisibility());
		assertEquals(View.VISIBLE, ok.getVisibility());
		// Emptying the old password hides OK again, even though the new ones now match.
		App.type(password, "oldPasswordEdit", "");
		assertEquals(View.GONE, ok.getVisibility());
		// Nothing was submitted, so the server still holds the log-in password.
		assertEquals("secret12", jo.password);
	}

	@Test
	public void aWrongOldPasswordIsRefused() throws Exception {
		Activity password = open("Change password");
		fill(password, "guessed1", "better34", "better34");
		password.findViewById(R.id.ok_button).performClick();
		// A refused change shows this dialog and leaves the stored password and the shown screen
		// as they were.
		closeDialogSaying("Server Error");
		assertEquals("secret12", jo.password);
		assertEquals(settings, App.current(tabs));
	}

	/**
	 * Clicks a settings row by its text, runs the main looper, then returns whatever screen the
	 * tab now shows.
	 */
	private Activity open(String row) {
		App.row(settings, row).performClick();
		App.idle();
		return App.current(tabs);
	}

	private static String field(Activity screen, String tag) {
		return ((TextView) App.tagged(screen, tag)).getText().toString();
	}

	private static void fill(Activity screen, String old, String fresh, String confirm) {
		App.type(screen, "oldPasswordEdit", old);
		App.type(screen, "newPasswordEdit", fresh);
		App.type(screen, "newPasswordConfirmEdit", confirm);
	}

	/**
	 * Waits up to App.waitFor's 10 seconds for the latest dialog to contain the message, then
	 * presses its ok_btn. It runs the looper so the dialog's close finishes before the next
	 * assert.
	 */
	private static void closeDialogSaying(final String message) throws Exception {
		App.waitFor("a dialog saying " + message, () -> App.dialogText() != null && App.dialogText().contains(message));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		App.idle();
	}
}
