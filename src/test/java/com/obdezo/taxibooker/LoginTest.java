/*
 * Drives the launcher's log-in, register and forgotten-password forms and the saved-session paths
 * against StubServer, checking both the screens and what the server recorded. The private helpers
 * chain together: form opens a form from the start screen, and register or logIn fills and submits
 * it. waitForStart then waits until the form or start screen has queued a new activity, which
 * App.next opens. logOut goes through Settings. setUp starts the stub server before each test, and
 * tearDown calls App.settle after it.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.TextView;

import com.obdezo.taxibooker.activities.loggedin.common.EditCreditCardDetailsActivity;
import com.obdezo.taxibooker.activities.loggedin.common.TaxiBookerTabActivity;
import com.obdezo.taxibooker.bitskillz.hail.HailActivity;
import com.obdezo.taxibooker.model.LoginState;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.stubserver.StubServer;
import com.obdezo.taxibooker.ui.TextCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		App.server();
	}

	@After
	public void tearDown() throws Exception {
		App.settle();
	}

	@Test
	public void registerLogsInAndOpensTheTabs() throws Exception {
		// Read inside out: register sends the form, waitForStart waits for it to queue the next
		// screen, and App.next opens the tab shell.
		Activity tabs = App.next(waitForStart(register(App.launch(), "ann@example.com")));
		assertTrue(App.current(tabs) instanceof HailActivity);
		assertTrue(StubServer.hasSession("ann@example.com"));
		StubServer.Customer ann = StubServer.customer("ann@example.com");
		// The server's record holds exactly what register typed.
		assertEquals("Lee", ann.lastName);
		assertEquals("3035550199", ann.contactNumber);
	}

	@Test
	public void registerFormHoldsBackItsButtonAndShowsTheServersRefusal() throws Exception {
		StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider");
		Activity form = form(App.launch(), true);
		View button = App.tagged(form, "registerButton");
		App.type(form, "registerEmailEditText", "jo@example");
		App.type(form, "registerPasswordEditText", "secret12");
		App.type(form, "registerPasswordConfirmEdit", "secret13");
		App.type(form, "registerFirstNameEdit", "Jo");
		App.type(form, "registerLastNameEdit", "Rider");
		App.type(form, "registerPhoneEdit", "3035550100");
		// With the email "jo@example" and a confirmation that differs, Register stays hidden.
		// Fixing the email alone keeps it hidden, because the passwords still differ. Matching
		// them shows the button, and emptying the last name hides it again, so every change
		// re-checks all the fields.
		assertEquals(View.GONE, button.getVisibility());
		App.type(form, "registerEmailEditText", "jo@example.com");
		assertEquals(View.GONE, button.getVisibility());
		App.type(form, "registerPasswordConfirmEdit", "secret12");
		assertEquals(View.VISIBLE, button.getVisibility());
		App.type(form, "registerLastNameEdit", "");
		assertEquals(View.GONE, button.getVisibility());
		App.type(form, "registerLastNameEdit", "Rider");

		// The address is already on the server. The refusal appears, Jo's stored record keeps
		// "Jo", and no screen is started.
		button.performClick();
		App.waitTopDialog("The email jo@example.com is already registered");
		assertEquals("Jo", StubServer.customer("jo@example.com").firstName);
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void logInRefusesAWrongPasswordThenOpensTheTabsAndKeepsThePassword() throws Exception {
		StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider");
		Activity start = App.launch();
		Activity form = form(start, false);
		App.type(form, "emailEditText", "jo@example.com");
		App.type(form, "passwordEditText", "wrong123");
		App.tagged(form, "loginButton").performClick();
		App.waitTopDialog("Invalid Email/Password");
		// A wrong password shows the server's message and starts nothing.
		assertNull(shadowOf(form).getNextStartedActivity());

		App.type(form, "passwordEditText", "secret12");
		App.tagged(form, "loginButton").performClick();
		Activity tabs = App.next(waitForStart(form));
		assertTrue(App.current(tabs) instanceof HailActivity);
		assertTrue(StubServer.hasSession("jo@example.com"));
		// The password is kept in local settings and refilled, along with the email, when the
		// log-in form opens again from the same start screen.
		assertEquals("secret12", TaxiBookerModel.instance().localSettings().password());
		Activity again = form(start, false);
		assertEquals("jo@example.com", ((TextView) App.tagged(again, "emailEditText")).getText().toString());
		assertEquals("secret12", ((TextView) App.tagged(again, "passwordEditText")).getText().toString());
	}

	@Test
	public void forgottenPasswordSendsTheEmailAndShowsTheServersAnswer() throws Exception {
		StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider");
		Activity form = form(App.launch(), false);
		App.type(form, "emailEditText", "nobody@example.com");
		App.tagged(form, "forgotPasswordButton").performClick();
		App.topDialogButton("Yes, send email");
		// For an unknown address the confirmation is still accepted, and the server's refusal is
		// shown.
		App.waitTopDialog("No customer is registered with the email nobody@example.com");

		App.type(form, "emailEditText", "jo@example.com");
		App.tagged(form, "forgotPasswordButton").performClick();
		assertTrue(App.dialogText().contains("Send a password reset email to jo@example.com?"));
		App.topDialogButton("Yes, send email");
		App.waitTopDialog("A password reminder has been emailed to jo@example.com");
		// The count is 1, so only the request for the registered address reached Jo's record.
		assertEquals(1, StubServer.customer("jo@example.com").passwordEmails);
	}

	@Test
	public void aLaterStartChecksTheSavedSessionAndLogsInFromTheStartWithoutTheForm() throws Exception {
		App.loggedIn();
		// The token of the first session. After App.restart the app checks it and reaches LoggedIn
		// still holding it.
		final String token = TaxiBookerModel.instance().sessionToken();
		App.restart();
		App.waitFor("the saved session to check out", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TaxiBookerModel.instance().loginState() == LoginState.LoggedIn;
			}
		});
		assertEquals(token, TaxiBookerModel.instance().sessionToken());

		Activity start = App.launch();
		Activity tabs = App.next(waitForStart(start));
		assertTrue(tabs instanceof TaxiBookerTabActivity);
		assertTrue(App.current(tabs) instanceof HailActivity);
		assertTrue(StubServer.hasSession("jo@example.com"));
		// After the launch the token differs from the saved one, so launching opened a new
		// session.
		assertFalse(token.equals(TaxiBookerModel.instance().sessionToken()));
	}

	@Test
	public void aStaleSavedSessionIsRenewedWithTheKeptPassword() throws Exception {
		App.loggedIn();
		App.settle();
		// Every server session is expired before the restart. The app then gets a new one with the
		// kept password and ends LoggedIn.
		StubServer.expireSessions();
		App.restart();
		App.waitFor("a new session", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StubServer.hasSession("jo@example.com");
			}
		});
		App.settle();
		assertEquals(LoginState.LoggedIn, TaxiBookerModel.instance().loginState());
	}

	@Test
	public void disclaimerAndTermsShowInTheTabsUntilAccepted() throws Exception {
		StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider");
		logIn(App.launch());
		// The disclaimer comes first and the terms second, each closed with OK; afterwards no
		// dialog remains.
		App.waitTopDialog("By booking you agree to pay the metered fare.");
		App.settle();
		App.topDialogButton("OK");
		App.waitTopDialog("Bookings made through this app are passed to Demo Cab Company.");
		App.topDialogButton("OK");
		assertNull(App.topDialogText());

		App.restart();
		Activity start = App.launch();
		App.next(waitForStart(start));
		App.settle();
		// After a restart neither dialog returns, and the model records both as accepted.
		assertNull(App.topDialogText());
		assertTrue(TaxiBookerModel.instance().disclaimerAccepted());
		assertTrue(TaxiBookerModel.instance().termsAndConditionsAccepted());
	}

	@Test
	public void logOutFromSettingsEndsTheSessionAndReturnsToTheStart() throws Exception {
		final Activity tabs = App.loggedIn();
		assertTrue(StubServer.hasSession("jo@example.com"));
		logOut(tabs);
		assertFalse(StubServer.hasSession("jo@example.com"));

		// the next start shows Register and Log In, not the tabs
		App.restart();
		Activity start = App.launch();
		App.settle();
		// The launch starts no activity, so the start screen stays, and no session is opened.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertFalse("no session is opened again in the background", StubServer.hasSession("jo@example.com"));
	}

	@Test
	public void withCardBookingsANewRegistrantLandsOnTheCardScreen() throws Exception {
		// A static server switch, set before any screen opens.
		StubServer.cardBookings = true;
		StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider");
		Activity start = App.launch();
		// Jo logs in and out on this start screen before Ann registers from it.
		logOut(logIn(start));

		Activity tabs = App.next(waitForStart(register(start, "ann@example.com")));
		// Tab 3, the one logOut opens for Settings, is current and shows the card screen.
		assertEquals(3, ((TabActivity) tabs).getTabHost().getCurrentTab());
		Activity card = App.current(tabs);
		assertTrue(card instanceof EditCreditCardDetailsActivity);

		// No location fix has come yet: the card still goes to the gateway.
		String[][] fields = {{"nameOnCard", "Ann Lee"}, {"cardNumber", "4111111111111111"}, {"expiryMonth", "07"},
				{"expiryYear", String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 2) % 100)}, {"ccv", "123"}};
		// Each field is set through TextCell.setFieldValue. The year is two digits, two years
		// ahead of the current year, so the expiry never lies in the past.
		for (String[] field : fields) {
			((TextCell) App.tagged(card, field[0])).setFieldValue(field[1]);
		}
		card.findViewById(R.id.done_button).performClick();
		App.waitTopDialog("successfully verified");
		// The server keeps only the last four digits behind twelve X characters.
		assertEquals("XXXXXXXXXXXX1111", StubServer.customer("ann@example.com").card.truncatedPan);
	}

	/** Settings' log-out item, through the title bar's menu; returns once the tab shell has closed. */
	private static void logOut(final Activity tabs) throws Exception {
		// Opens Settings and its title-bar menu, then picks the log-out item by calling
		// onContextItemSelected directly with a RoboMenuItem. The wait ends when the tab shell is
		// finishing.
		App.tab(tabs, 3);
		Activity settings = App.current(tabs);
		App.tagged(settings, "titleBarDone").performClick();
		settings.onContextItemSelected(new RoboMenuItem(R.id.yes_logout_item));
		App.waitFor("the tabs to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs.isFinishing();
			}
		});
	}

	/** Jo's log-in through the launcher's form, leaving the disclaimer and terms to the test; returns the tab shell. */
	private static Activity logIn(Activity start) throws Exception {
		// Leaves the disclaimer and terms dialogs open for the caller.
		Activity form = form(start, false);
		App.type(form, "emailEditText", "jo@example.com");
		App.type(form, "passwordEditText", "secret12");
		App.tagged(form, "loginButton").performClick();
		return App.next(waitForStart(form));
	}

	/** The launcher's register or log-in form. */
	private static Activity form(Activity start, boolean register) throws Exception {
		// The flag picks the button, and App.next(start) opens the screen that the click queued.
		start.findViewById(register ? R.id.registerBtn : R.id.loginBtn).performClick();
		return App.next(start);
	}

	/** Fills the launcher's register form, sends it and confirms the welcome; returns the form. */
	private static Activity register(Activity start, String email) throws Exception {
		Activity form = form(start, true);
		App.type(form, "registerEmailEditText", email);
		App.type(form, "registerPasswordEditText", "secret12");
		App.type(form, "registerPasswordConfirmEdit", "secret12");
		App.type(form, "registerFirstNameEdit", "Ann");
		App.type(form, "registerLastNameEdit", "Lee");
		App.type(form, "registerPhoneEdit", "3035550199");
		// The visible button confirms the form accepted every field. The Welcome dialog is closed
		// with OK before the form is returned.
		assertEquals(View.VISIBLE, App.tagged(form, "registerButton").getVisibility());
		App.tagged(form, "registerButton").performClick();
		App.waitTopDialog("Welcome Ann");
		App.topDialogButton("OK");
		return form;
	}

	private static Activity waitForStart(final Activity from) throws Exception {
		App.waitFor("a screen to open", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peekNextStartedActivity looks without removing the intent, so App.next can still
				// take it. from is returned unchanged so calls can be chained.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return from;
	}
}
