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
	private App() {
	}

	/** Starts the stand-in server with empty state. */
	public static void server() {
		StubServer.start();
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
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that the given one asked for last. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		return start(intent);
	}

	/** Logs in through the launcher's log-in form; returns the tab shell that opens. */
	public static Activity logIn(String email, String password) throws Exception {
		Activity start = launch();
		start.findViewById(R.id.loginBtn).performClick();
		final Activity login = next(start);
		type(login, "emailEditText", email);
		type(login, "passwordEditText", password);
		tagged(login, "loginButton").performClick();
		waitFor("the tabs to open", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		return next(login);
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
		android.app.ActivityGroup group = (android.app.ActivityGroup) ((android.app.TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; server calls answer on other threads. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	public static View tagged(Activity activity, String tag) {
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
		if (d == null || !d.isShowing()) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		collect(d.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View v, StringBuilder text) {
		if (v instanceof TextView) {
			text.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), text);
			}
		}
	}

	/** A later start of the app over the files and preferences this run left: the application's onCreate makes a new model. */
	public static void restart() {
		RuntimeEnvironment.getApplication().onCreate();
		idle();
	}

	/**
	 * Runs the main looper until the app's server calls have all answered: AsyncTask runs them one after another, and its
	 * serial executor holds the one under way (mActive) and those waiting (mTasks).
	 */
	public static void settle() throws Exception {
		final Object serial = android.os.AsyncTask.SERIAL_EXECUTOR;
		final java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("the server calls to finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (serial) {
					return org.robolectric.util.ReflectionHelpers.getField(serial, "mActive") == null
							&& ((java.util.Collection<?>) org.robolectric.util.ReflectionHelpers.getField(serial, "mTasks")).isEmpty()
							&& pool.getActiveCount() == 0;
				}
			}
		});
	}

	/** The dialog on top: the one of this test's app shown last that still shows; null when none shows. */
	public static Dialog topDialog() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && ofThisTest(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** False for a dialog of an activity that an earlier test left, which a late server answer can still show. */
	private static boolean ofThisTest(Dialog d) {
		android.content.Context c = d.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return !(c instanceof Activity) || ((Activity) c).getApplication() == RuntimeEnvironment.getApplication();
	}

	/** The text of the dialog on top, or null when none shows. */
	public static String topDialogText() {
		Dialog d = topDialog();
		if (d == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		collect(d.getWindow().getDecorView(), text);
		return text.toString();
	}

	/** Runs the main looper until the dialog on top shows the given text. */
	public static void waitForDialog(final String part) throws Exception {
		waitFor("a dialog saying " + part, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String text = topDialogText();
				return text != null && text.contains(part);
			}
		});
	}

	/** Clicks the button with the given text in the dialog on top, as the user taps it. */
	public static void clickDialogButton(String label) {
		Dialog d = topDialog();
		assertNotNull("a dialog shows", d);
		View button = find(d.getWindow().getDecorView(), label);
		assertNotNull("dialog button " + label, button);
		button.performClick();
		idle();
	}

	private static View find(View v, String label) {
		if (v instanceof android.widget.Button && label.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row or button that shows the given text, as the user taps it: the nearest clickable view around that text. */
	public static void clickText(Activity activity, String text) {
		View v = withText(activity.getWindow().getDecorView(), text);
		assertNotNull("a view showing " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
