/*
 * Checks the launcher path. The first activity is the on-board screen with its splash visible;
 * three seconds of idled main-looper time hide the splash and show Register; Log in then opens the
 * login screen. The last two calls only look up the email field and login button by tag and assert
 * nothing of their own.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obdezo.taxibooker.bitskillz.login.LoginActivity;
import com.obdezo.taxibooker.bitskillz.login.OnBoardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		App.server();
	}

	@Test
	public void launcherShowsSplashThenRegisterAndLogIn() throws Exception {
		Activity start = App.launch();
		assertTrue(start instanceof OnBoardActivity);
		assertEquals(View.VISIBLE, start.findViewById(R.id.splashScreenView).getVisibility());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, start.findViewById(R.id.splashScreenView).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.registerBtn).getVisibility());

		start.findViewById(R.id.loginBtn).performClick();
		Activity login = App.next(start);
		assertTrue(login instanceof LoginActivity);
		App.tagged(login, "emailEditText");
		App.tagged(login, "loginButton");
	}
}
