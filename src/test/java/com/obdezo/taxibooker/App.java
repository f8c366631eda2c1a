/*
 * Static helpers that drive the app through Robolectric as a user would: launch from the manifest,
 * log in, switch tabs, find views by tag or shown text, type, click and answer dialogs. Server
 * calls answer on other threads, so callers either run the main looper with idle or poll with
 * waitFor. waitFor runs the looper until a condition holds or 10 seconds pass. Screens are found
 * through the tab shell: the TabActivity's current child is an ActivityGroup, and that group's own
 * current activity is the shown screen. Dialogs are read through ShadowDialog, either the latest
 * one or the topmost one that belongs to the running test's application.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdezo.taxibooker.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Drives the app as a user would: from the manifest's launcher, against the stand-in server. */
public final class App {
	/**
	 * No instances; every member is static.
	 */
	private App() {
	}

	/** Starts the stand-in server with empty state. */
	public static void server() {
		StubServer.start();
		// reset clears whatever an earlier test left on the server.
		StubServer.reset();
	}

	/** The launcher activity that the manifest names, started as the system starts it. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest has a launcher", intent);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit, as a launch
		// intent or a recorded started intent is.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume; idle then runs what those
		// posted to the main looper.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that the given one asked for last. */
	public static Activity next(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the recorded queue, so each started activity
		// is consumed once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		return start(intent);
	}

	/** Logs in through the launcher's log-in form; returns the tab shell that opens, its disclaimer and terms accepted. */
	public static Activity logIn(String email, String password) throws Exception {
		Activity start = launch();
		start.findViewById(R.id.loginBtn).performClick();
		final Activity login = next(start);
		type(login, "emailEditText", email);
		type(login, "passwordEditText", password);
		tagged(login, "loginButton").performClick();
		// The log-in answers on another thread; peekNextStartedActivity checks without taking the
		// intent, which next then takes.
		waitFor("the tabs to open", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		Activity tabs = next(login);
		acceptTerms();
		return tabs;
	}

	/** A new customer on the server, logged in through the app: the tab shell. */
	public static Activity loggedIn() throws Exception {
		StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider");
		return logIn("jo@example.com", "secret12");
	}

	/** Shows the tab at the given index (0 Home, 1 History, 2 Share, 3 Settings). */
	public static void tab(Activity tabs, int index) {
		((android.app.TabActivity) tabs).getTabHost().setCurrentTab(index);
		idle();
	}

	/** The screen that the shown tab's activity group shows now. */
	public static Activity current(Activity tabs) {
		// The tab's content is an ActivityGroup; the shown screen is the current activity of that
		// group's own local manager.
		android.app.ActivityGroup group = (android.app.ActivityGroup) ((android.app.TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; server calls answer on other threads. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// A 10-second wall-clock deadline; the condition is checked after each looper run, 20 ms
		// apart.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			// The sleep gives background threads time to answer before the next looper run.
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** A later start of the app over the files and preferences this run left: the application's onCreate makes a new model. */
	public static void restart() {
		// Calling onCreate again on the same application object keeps the files and preferences
		// this run left.
		RuntimeEnvironment.getApplication().onCreate();
		idle();
	}

	/**
	 * Runs the main looper until the app's server calls have all answered: AsyncTask runs them one after another, and its
	 * serial executor holds the one under way (mActive) and those waiting (mTasks).
	 */
	public static void settle() throws Exception {
		// AsyncTask's serial executor keeps its running task and queue in private fields, read
		// here by reflection.
		final Object serial = android.os.AsyncTask.SERIAL_EXECUTOR;
		final java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("the server calls to finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Locking the executor keeps mActive and mTasks read together, as one state.
				synchronized (serial) {
					// Settled only when no task is under way or waiting and the pool has no busy
					// thread.
					return org.robolectric.util.ReflectionHelpers.getField(serial, "mActive") == null
							&& ((java.util.Collection<?>) org.robolectric.util.ReflectionHelpers.getField(serial, "mTasks")).isEmpty()
							&& pool.getActiveCount() == 0;
				}
			}
		});
		idle();
	}

	/** Accepts, as a new user does, the disclaimer and the terms that the tab shell shows until they are accepted. */
	public static void acceptTerms() throws Exception {
		settle();
		String text;
		// Both dialogs can show in turn. Their text starts with the title and a newline, because
		// text() puts each TextView on its own line. OK is pressed until the top dialog is
		// neither.
		while ((text = topDialogText()) != null && (text.startsWith("Disclaimer\n") || text.startsWith("Terms and Conditions\n"))) {
			topDialogButton("OK");
		}
	}

	/**
	 * The dialog on top: of the dialogs this test's app shows, the one shown last (a dialog that an earlier test's activity
	 * shows on a late server answer does not count); null when none shows.
	 */
	public static Dialog topDialog() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog backwards.
		for (int i = shown.size() - 1; i >= 0; i--) {
			android.content.Context c = shown.get(i).getContext();
			// A dialog's context can be a wrapper around its activity; unwrapping reaches the
			// Activity so its application can be compared.
			while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			// A dialog without an activity context counts; one whose activity has a different
			// application object, from an earlier test, is skipped.
			if (shown.get(i).isShowing() && (!(c instanceof Activity) || ((Activity) c).getApplication() == RuntimeEnvironment.getApplication())) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The text of the dialog on top, or null when none shows. */
	public static String topDialogText() {
		Dialog d = topDialog();
		return d == null ? null : text(d.getWindow().getDecorView());
	}

	/** Waits until the dialog on top tells the given text. */
	public static void waitTopDialog(final String part) throws Exception {
		waitFor("a dialog on top telling " + part, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return topDialogText() != null && topDialogText().contains(part);
			}
		});
	}

	/** Taps the button with the given text on the dialog on top. */
	public static void topDialogButton(String label) {
		Dialog d = topDialog();
		assertNotNull("a dialog shows", d);
		// find needs a visible TextView's whole text to match, so the label must be exact.
		View button = find(d.getWindow().getDecorView(), label);
		assertNotNull("dialog button " + label, button);
		button.performClick();
		idle();
	}

	public static View tagged(Activity activity, String tag) {
		// Searches the whole decor view, so tagged views in title bars are found too.
		View v = activity.getWindow().getDecorView().findViewWithTag(tag);
		assertNotNull("view tagged " + tag, v);
		return v;
	}

	public static void type(Activity activity, String tag, String text) {
		((TextView) tagged(activity, tag)).setText(text);
	}

	/** The text of the dialog that shows last, or null. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Unlike topDialog, takes the latest dialog whatever its owner; gives null once it is no
		// longer showing.
		return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView());
	}

	/** Clicks the row or button that shows the given text (its nearest clickable ancestor). */
	public static void click(Activity activity, String text) {
		row(activity, text).performClick();
		idle();
	}

	/** The view that the screen shows with the given text, or null. */
	public static View shown(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The innermost clickable view (row, cell, button) that shows the given text. */
	public static View row(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull("a view showing " + text, v);
		// Climbs parents to the first clickable view; if none is clickable, returns the topmost
		// view reached.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		// Views that are not visible are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares the full text, not a part of it.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			// Depth-first in child order, so the first match wins.
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the shown tab shows a screen of the given type other than the one given (may be null); returns it. */
	public static Activity waitScreen(final Activity tabs, final Class<? extends Activity> type, final Activity other) throws Exception {
		waitFor("a " + type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Activity shown = current(tabs);
				// other is excluded so a caller can wait for a new screen of the same class as the
				// current one.
				return shown != other && shown != null && shown.getClass() == type;
			}
		});
		return current(tabs);
	}

	/** Waits until the shown dialog tells the given text; returns all of its text. */
	public static String waitDialog(final String text) throws Exception {
		waitFor("a dialog telling " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialogText() != null && dialogText().contains(text);
			}
		});
		return dialogText();
	}

	/** Presses OK on the dialog shown last. */
	public static void dialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		idle();
	}

	/** Gives the device a location fix, as its location provider would. */
	public static void locate(Activity activity, double latitude, double longitude) {
		// A GPS fix with 10 m accuracy and the current time, fed through the shadow
		// LocationManager as the provider would deliver it.
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) activity.getApplicationContext().getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		idle();
	}

	/** Shows the Home tab and gives the device a fix until the map's pin has its address: the map screen. */
	public static Activity locateHome(final Activity tabs) throws Exception {
		tab(tabs, 0);
		final Activity hail = current(tabs);
		waitFor("the pickup's address", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The fix is sent again on every poll until the streetName view shows text.
				locate(hail, 39.7500, -105.0000);
				return ((TextView) tagged(hail, "streetName")).getText().length() > 0;
			}
		});
		return hail;
	}

	/** Books from the map's pin: taps Book once the pin has its address; the review screen. */
	public static Activity review(final Activity tabs) throws Exception {
		// The map's right nav button opens the review screen.
		tagged(locateHome(tabs), "navBarRightButton").performClick();
		return waitScreen(tabs, com.obdezo.taxibooker.bitskillz.booking.BookingReviewActivity.class, null);
	}

	/** Taps the list's row that shows the given text, as the list's own item click does. */
	public static void pick(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (find(item, text) != null) {
				// Matches any visible descendant's exact text and passes the adapter's own item
				// id.
				list.performItemClick(item, i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		fail("no row shows " + text);
	}

	/** The texts that the view and its shown children show, a line each. */
	public static String text(View v) {
		StringBuilder b = new StringBuilder();
		// Views that are not visible add nothing. Each TextView adds its text and a newline, then
		// its children follow in order; for example, a title over a body gives Title, newline,
		// Body, newline.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				b.append(((TextView) v).getText()).append('\n');
			}
			if (v instanceof android.view.ViewGroup) {
				android.view.ViewGroup g = (android.view.ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					b.append(text(g.getChildAt(i)));
				}
			}
		}
		return b.toString();
	}
}
