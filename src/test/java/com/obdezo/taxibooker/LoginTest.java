package com.obdezo.taxibooker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obdezo.taxibooker.activities.loggedin.common.TaxiBookerTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		App.server();
	}

	@Test
	public void logInOpensTheTabs() throws Exception {
		Activity tabs = App.loggedIn();
		assertTrue(tabs instanceof TaxiBookerTabActivity);
		assertTrue(App.current(tabs).getClass().getName(), App.current(tabs) instanceof com.obdezo.taxibooker.bitskillz.hail.HailActivity);
	}
}
