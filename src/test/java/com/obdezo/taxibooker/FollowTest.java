/*
 * Follows a hailed booking through its status changes with Robolectric. hailAt and HailTest.book
 * set up a booking on StubServer. poll then advances the main looper by the polling interval and
 * waits until TaxiBookerModel holds the new status. Alerts are checked three ways: as dialogs, as
 * the playing state of the tab host's private MediaPlayer fields read by reflection, and as
 * notification texts once the app is paused. Moving the device's location drives the prompt and
 * the automatic cancel for leaving a pickup.
 */
package com.obdezo.taxibooker;

import static com.obdezo.taxibooker.HailTest.hailAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.obdezo.taxibooker.bitskillz.social.RateActivity;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingStatusEnum;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Following a booking: status polling and its alerts, in the foreground and in the background. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
	@Before
	public void setUp() {
		App.server();
		// sounds play as on a device: any raw resource is a short clip
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a 1000 ms duration and no preparation delay, so a
				// started sound still counts as playing when checked.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	/** Lets the status poll's interval pass; returns once the app has taken in the booking's new status. */
	static void poll(int seconds, final long bookingId, final BookingStatusEnum status) throws Exception {
		// Moving the looper's clock forward fires the timed poll; the wait below covers the answer
		// arriving later.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		App.waitFor("status " + status, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Looks the booking up by id in the loaded history; it is null until the history
				// holds it.
				Booking b = TaxiBookerModel.instance().bookingHistory().loadedBookings().findBookingById(bookingId);
				return b != null && b.status().status() == status;
			}
		});
		// Idles once more, so alerts raised by the new status show before the caller asserts.
		App.idle();
	}

	static boolean playing(Activity tabs, String player) throws Exception {
		// getDeclaredField finds only fields declared on the activity's own class, not inherited
		// ones. A wrong name throws NoSuchFieldException.
		java.lang.reflect.Field f = tabs.getClass().getDeclaredField(player);
		f.setAccessible(true);
		return ((MediaPlayer) f.get(tabs)).isPlaying();
	}

	static List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a notification without text into "null" instead of failing.
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	@Test
	public void acceptApproachAndCompleteAlertInTheForeground() throws Exception {
		Activity tabs = App.loggedIn();
		hailAt(tabs, 39.7402, -104.9700);
		long id = HailTest.book(tabs).id;
		// Nothing plays when the booking is made.
		assertFalse(playing(tabs, "_OnAcceptPlayer"));

		// the taxi accepts 2 km away: the accept alert only
		poll(15, id, BookingStatusEnum.Accepted);
		HailTest.waitForDialog("the accept alert", "Booking " + id + " accepted\nYour taxi is 201");
		assertTrue(playing(tabs, "_OnAcceptPlayer"));
		assertFalse(playing(tabs, "_OnApproachPlayer"));

		// 250 m from the pickup: on approach
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		HailTest.waitForDialog("the approach alert", "Booking " + id + ": taxi on approach\nYour taxi 201 is 818 feet away");
		assertTrue(playing(tabs, "_OnApproachPlayer"));

		// picked up: no alert, and none repeated
		Dialog approach = ShadowDialog.getLatestDialog();
		poll(15, id, BookingStatusEnum.PickedUp);
		// Same latest dialog as at approach, so the picked-up status raised none.
		assertSame(approach, ShadowDialog.getLatestDialog());
		// The History badge counts the booking still in progress.
		assertEquals("1", HailTest.badge(tabs).getText().toString());

		poll(15, id, BookingStatusEnum.Completed);
		HailTest.waitForDialog("the completed alert", "Booking " + id + " Completed");
		assertFalse(HailTest.badge(tabs).isShown());
		// This button on the completed alert switches to tab 1 and opens the rating screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.other_btn_two).performClick();
		App.idle();
		assertEquals(1, ((android.app.TabActivity) tabs).getTabHost().getCurrentTab());
		assertTrue(String.valueOf(App.current(tabs)), App.current(tabs) instanceof RateActivity);
		// In the foreground, alerts are dialogs only; nothing reaches the notification manager.
		assertTrue(notifications().isEmpty());

		// the next booking's alerts name that booking
		App.tab(tabs, 0);
		App.current(tabs).findViewById(R.id.cancel_button).performClick();
		App.idle();
		long next = HailTest.book(tabs).id;
		poll(15, next, BookingStatusEnum.Accepted);
		HailTest.waitForDialog("the next accept alert", "Booking " + next + " accepted");
	}

	@Test
	public void eachSoundFollowsItsOwnSetting() throws Exception {
		// Only the accept sound is turned off on the stub, and before login, so the app reads it
		// when logging in.
		StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider").soundOnAccept = false;
		Activity tabs = App.logIn("jo@example.com", "secret12");
		hailAt(tabs, 39.7402, -104.9700);
		long id = HailTest.book(tabs).id;
		poll(15, id, BookingStatusEnum.Accepted);
		HailTest.waitForDialog("the accept alert", "Booking " + id + " accepted");
		// The accept dialog still shows; only its sound is skipped.
		assertFalse(playing(tabs, "_OnAcceptPlayer"));
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		HailTest.waitForDialog("the approach alert", "taxi on approach");
		assertTrue(playing(tabs, "_OnApproachPlayer"));
	}

	@Test
	public void inTheBackgroundAlertsAreNotificationsAndApproachWaitsForTheDistance() throws Exception {
		Activity tabs = App.loggedIn();
		hailAt(tabs, 39.7402, -104.9700);
		long id = HailTest.book(tabs).id;
		Dialog created = ShadowDialog.getLatestDialog();
		// leaving the app polls at once, then at the server's background interval (60 s)
		new android.app.Instrumentation().callActivityOnPause(tabs);

		// accepted 2 km away: not yet on approach (the server's 500 m)
		poll(0, id, BookingStatusEnum.Accepted);
		App.waitFor("the accept notification", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !notifications().isEmpty();
			}
		});
		// Gives a second notification time to appear, so the exact-list check below would catch
		// it.
		Thread.sleep(200);
		assertEquals(java.util.Arrays.asList("Your taxi for booking " + id + " is 201"), notifications());

		// The status stays Accepted; only the taxi's distance changes by this poll.
		poll(60, id, BookingStatusEnum.Accepted);
		App.waitFor("the approach notification", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notifications().size() == 2;
			}
		});
		assertTrue(notifications().toString(), notifications().contains("Taxi 201 for booking " + id + " is 818 feet away"));

		poll(60, id, BookingStatusEnum.PickedUp);
		// Pickup adds no notification, and no dialog was raised while in the background.
		assertEquals(2, notifications().size());
		assertSame(created, ShadowDialog.getLatestDialog());
	}

	@Test
	public void movingAwayFromAHailedPickupAsksThenCancels() throws Exception {
		Activity tabs = App.loggedIn();
		hailAt(tabs, 39.7402, -104.9700);
		StubServer.Booking booking = HailTest.book(tabs);

		// 1 km from the pickup: asked (the server's prompt distance is 500 m, its auto-cancel one 2 km)
		HailTest.locate(39.7492, -104.9700);
		HailTest.waitForDialog("the prompt", "Cancel booking " + booking.id + "?\nYou have moved more than 500 metres from your pickup.");
		// The prompt alone does not cancel: the stub's status is not yet the 7 asserted after the
		// auto-cancel.
		assertTrue(booking.status != 7);

		// 3 km away: cancelled on the server and told
		HailTest.locate(39.7672, -104.9700);
		HailTest.waitForDialog("the auto-cancel alert", "Booking " + booking.id + " was cancelled automatically");
		assertEquals(7, booking.status);
		// The cancelled booking also leaves the model's active bookings.
		assertNull(TaxiBookerModel.instance().bookingHistory().activeBookings().findBookingById(booking.id));
		final TextView badge = HailTest.badge(tabs);
		// The badge hides once no active booking is left.
		App.waitFor("the History tab's badge to hide", () -> !badge.isShown());
	}
}
