/*
 * Exercises the Share tab and the Home tab's campaign against the stub server. It covers app and
 * last-trip ratings, the payback credit message, the promo code list, and the intents each share
 * option starts. Tests log in and switch to tab 2. They find Share cells by visible text with
 * find, reach child screens with open, await dialogs with waitDialog and close them with ok.
 * Started intents are read back one at a time with started.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdezo.taxibooker.bitskillz.social.PromoCodesActivity;
import com.obdezo.taxibooker.bitskillz.social.ShareActivity;
import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The Share tab: sharing the app, rating it and the last trip, credit status, promo codes; the Home tab's campaign. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * LINK is the app link that every share text must end with.
	 */
	private static final String JO = "jo@example.com", LINK = "http://127.0.0.1:8765/TaxiBooker/app";
	private Activity tabs;

	@Before
	public void setUp() {
		App.server();
	}

	@Test
	public void appAndLastTripAreRated() throws Exception {
		StubServer.addCustomer(JO, "secret12", "Jo", "Rider");
		// Jo's single booking is the last trip rated below. Its id is kept so the stored rating
		// can be read back.
		long trip = StubServer.addBooking(JO, 0, 5).id;
		tabs = App.logIn(JO, "secret12");
		App.tab(tabs, 2);
		Activity share = App.current(tabs);

		Activity rate = open(share, "Rate the App");
		assertEquals("Please Rate App", text(rate.findViewById(R.id.ratingBarTitle)));
		rate(rate, 5, "Easy to use");
		waitDialog("Thank you for your feedback");
		ok();
		// After OK the rating screen must be gone, with the Share screen current again.
		assertTrue(App.current(tabs) == share);
		assertEquals(5, StubServer.customer(JO).lastAppRating.get("Rating"));
		assertEquals("Easy to use", StubServer.customer(JO).lastAppRating.get("Comments"));

		rate = open(share, "Rate Your Last Trip");
		assertEquals("Please Rate Your Last Trip", text(rate.findViewById(R.id.ratingBarTitle)));
		rate.findViewById(R.id.cancel_button).performClick();
		App.idle();
		assertTrue(App.current(tabs) == share);
		// Cancelling the trip rating must send nothing, so the booking's rating is still null.
		assertNull(StubServer.booking(trip).rating);
		rate(open(share, "Rate Your Last Trip"), 3, "Late");
		waitDialog("Thank you for your feedback");
		assertEquals(3, StubServer.booking(trip).rating.get("Rating"));
		assertEquals("Late", StubServer.booking(trip).rating.get("Comments"));
	}

	@Test
	public void creditStatusPromoCodesAndTheHomeCampaignComeFromTheServer() throws Exception {
		StubServer.addCustomer(JO, "secret12", "Jo", "Rider");
		// One booking priced 40 is what the credit message below reports as $2.00 from one
		// completed trip.
		StubServer.addBooking(JO, 0, 5).price = 40;
		tabs = App.logIn(JO, "secret12");
		final Activity home = App.current(tabs);
		// The campaign section is polled until it turns visible, since the campaign comes from the
		// server after login.
		App.waitFor("the campaign", () -> App.tagged(home, "promotionSection").getVisibility() == View.VISIBLE);
		assertEquals("Airport trips for less", text(App.tagged(home, "promoHeading")));
		assertTrue(text(App.tagged(home, "promoDetails")).contains("AIRPORT10"));
		App.tagged(home, "promoBrowserBtn").performClick();
		assertEquals("http://127.0.0.1:8765/TaxiBooker/promotions", started(Intent.ACTION_VIEW).getDataString());

		// Tab 2 is the Share tab in every test of this class.
		App.tab(tabs, 2);
		Activity share = App.current(tabs);
		find(share, "Credit Status").performClick();
		waitDialog("You have $2.00 payback credit from 1 completed trip.");
		ok();

		final Activity promos = open(share, "Promo Codes");
		assertTrue(promos instanceof PromoCodesActivity);
		// Opened from Share, the promo code screen hides the field for typing a code. It only
		// lists the server's codes, in order.
		assertEquals(View.GONE, App.tagged(promos, "newPromoCode").getVisibility());
		final ListView list = (ListView) App.tagged(promos, "listPromoCodes");
		App.waitFor("the promo codes", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("WELCOME5", list.getAdapter().getItem(0));
		assertEquals("AIRPORT10", list.getAdapter().getItem(1));
		promos.findViewById(R.id.cancel_button).performClick();
		App.idle();
		assertTrue(App.current(tabs) == share);
	}

	@Test
	public void sharingHandsTheLoginTextsToEachApp() throws Exception {
		tabs = App.loggedIn();
		App.tab(tabs, 2);
		Activity share = App.current(tabs);

		find(share, "Share via Text").performClick();
		// Each share tap is checked before the next, because started takes the next intent from
		// the tabs activity's queue.
		Intent sms = started(Intent.ACTION_VIEW);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Book a taxi with Demo Cab Company: " + LINK, sms.getStringExtra("sms_body"));

		find(share, "Share via Email").performClick();
		// Email goes through a chooser, and the email intent itself is the chooser's EXTRA_INTENT.
		Intent email = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals("Download and Share Demo Cab Company", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I book my taxis with the Demo Cab Company app: " + LINK, email.getStringExtra(Intent.EXTRA_TEXT));

		// Neither app installed: each offers its store page.
		App.tagged(share, "shareViaTwitterPanel").performClick();
		waitDialog("The Twitter app is not installed");
		ok();
		assertEquals("https://play.google.com/store/apps/details?id=com.twitter.android", started(Intent.ACTION_VIEW).getDataString());
		App.tagged(share, "shareViaFacebookPanel").performClick();
		waitDialog("The Facebook app is not installed");
		ok();
		assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana", started(Intent.ACTION_VIEW).getDataString());

		ResolveInfo client = new ResolveInfo();
		client.activityInfo = new ActivityInfo();
		client.activityInfo.packageName = "com.twitter.android";
		client.activityInfo.name = "com.twitter.android.PostActivity";
		// A text/plain resolver in the first app's package and an installed package for the second
		// make both apps present for the second round of taps.
		shadowOf(share.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), client);
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(share.getPackageManager()).installPackage(facebook);

		App.tagged(share, "shareViaTwitterPanel").performClick();
		// This intent is read from the Share activity's own queue, so started, which reads the
		// tabs activity's queue, is not used here.
		Intent tweet = shadowOf(share).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("Booking taxis with Demo Cab Company " + LINK, tweet.getStringExtra(Intent.EXTRA_TEXT));
		App.tagged(share, "shareViaFacebookPanel").performClick();
		Intent post = started(Intent.ACTION_SEND);
		assertEquals("com.facebook.katana", post.getPackage());
		assertEquals("Booking taxis the easy way with Demo Cab Company.\n" + LINK, post.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps the Share screen's cell with the given title; returns the child screen it opens. */
	private Activity open(Activity share, String title) {
		find(share, title).performClick();
		App.idle();
		return App.current(tabs);
	}

	/**
	 * Sets stars and comment directly on the rating screen's widgets and taps Done. The caller
	 * then waits for the answer.
	 */
	private static void rate(Activity rate, int stars, String comment) {
		((RatingBar) rate.findViewById(R.id.tripRating)).setRating(stars);
		((TextView) rate.findViewById(R.id.commentText)).setText(comment);
		rate.findViewById(R.id.done_button).performClick();
	}

	/** The clickable view that shows the given text. */
	private static View find(Activity activity, String title) {
		View found = find(activity.getWindow().getDecorView(), title);
		assertNotNull("a cell titled " + title, found);
		return found;
	}

	/**
	 * Searches depth first. A clickable view whose combined text holds the title is returned
	 * unless one of its descendants also matches, so the innermost clickable match wins. Other
	 * views are searched child by child, and null means no match under v.
	 */
	private static View find(View v, String title) {
		if (v.isClickable() && text(v).contains(title)) {
			View inner = null;
			// The loop stops at the first child that yields a match.
			for (int i = 0; v instanceof ViewGroup && inner == null && i < ((ViewGroup) v).getChildCount(); i++) {
				inner = find(((ViewGroup) v).getChildAt(i), title);
			}
			return inner != null ? inner : v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Joins a view's own text, if it is a TextView, with its descendants' texts, one per line and
	 * depth first. A layout with no TextViews gives only line breaks.
	 */
	private static String text(View v) {
		StringBuilder text = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			text.append('\n').append(text(((ViewGroup) v).getChildAt(i)));
		}
		return text.toString();
	}

	/** The activity the app started last, which has the given action. */
	private Intent started(String action) {
		// getNextStartedActivity removes the intent it returns, so each started intent can be
		// checked only once, in start order.
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		assertEquals(action, intent.getAction());
		return intent;
	}

	private static void ok() {
		// Clicks the ok_btn of the most recent dialog, so the awaited dialog must be the latest
		// one shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		App.idle();
	}

	private static void waitDialog(final String text) throws Exception {
		App.waitFor("a dialog saying " + text, () -> App.dialogText() != null && App.dialogText().contains(text));
	}
}
