/*
 * Checks that saving Personal details fails with a no-connectivity dialog while every network
 * reports disconnected, and succeeds once the networks are back. The server's stored last name is
 * checked after each attempt. setUp starts the stub server, tearDown calls App.settle, and
 * network() flips Robolectric's network states between the two attempts.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	@Before
	public void setUp() {
		App.server();
	}

	@After
	public void tearDown() throws Exception {
		App.settle();
	}

	@Test
	public void withoutTheNetworkAServerActionSaysSoAndWithItBackItGoesThrough() throws Exception {
		Activity tabs = App.loggedIn();
		App.tab(tabs, 3);
		App.click(App.current(tabs), "Personal details");
		Activity details = App.current(tabs);
		App.type(details, "lastNameEdit", "Walker");

		network(false);
		App.tagged(details, "titleBarDone").performClick();
		App.waitTopDialog("No Internet connectivity");
		App.topDialogButton("OK");
		// The refused save must not reach the server: the stored last name is still the registered
		// one.
		assertEquals("Rider", StubServer.customer("jo@example.com").lastName);

		network(true);
		// The details screen is reopened and the name retyped, so the second save starts from a
		// fresh screen rather than from the refused one.
		App.click(App.current(tabs), "Personal details");
		details = App.current(tabs);
		App.type(details, "lastNameEdit", "Walker");
		App.tagged(details, "titleBarDone").performClick();
		App.waitTopDialog("Your details have been saved");
		assertEquals("Walker", StubServer.customer("jo@example.com").lastName);
	}

	/** Switches the device's networks on or off and tells the app, as the system does. */
	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network's status is set, not only the active one, so whichever network the app
		// asks about reports the same state.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			((ShadowNetworkInfo) Shadow.extract(info)).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
		// Changing the shadow state alone notifies no one, so the same broadcast the system sends
		// is raised, letting the app's receivers see the switch before the next step.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.idle();
	}
}
