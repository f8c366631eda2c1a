/*
 * Checks the booking defaults screen through Robolectric. Each test seeds jo on StubServer, logs
 * in, opens the defaults from the settings tab, changes switches or toggles and saves. It then
 * compares three places: jo's stub record, TaxiBookerModel's customer, and the data of the first
 * booking made afterwards. openDefaults, save and book are the shared steps, and each test calls
 * them in that order.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.obdezo.taxibooker.activities.loggedin.booking.AccountActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.VehicleActivity;
import com.obdezo.taxibooker.bitskillz.settings.EditDefaultsActivity;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Settings → Booking defaults: payment, vehicle and the notification switches, on the server, in the model and on the next booking. */
@RunWith(RobolectricTestRunner.class)
public class DefaultsTest {
	private StubServer.Customer jo;

	@Before
	public void setUp() {
		App.server();
		// Every test logs in as this stub customer, and the app's save writes to these fields.
		jo = StubServer.addCustomer("jo@example.com", "secret12", "Jo", "Rider");
	}

	@Test
	public void changedDefaultsReachTheServerTheModelAndTheNextBooking() throws Exception {
		StubServer.cardBookings = true;
		// Gives jo a stored card on the stub, since this test picks card payment as the default.
		jo.card = new StubServer.Card();
		jo.card.rcci = "RCCI-1";
		jo.card.email = jo.email;
		Activity tabs = App.logIn(jo.email, "secret12");
		Activity defaults = openDefaults(tabs);
		// One click flips each switch. Accept starts on, as openDefaults asserts, so both sound
		// switches end off. The email and SMS switches end on, so they must start off.
		for (String tag : new String[] {"bookingAcceptSwitch", "carOnApproachSwitch", "emailOnApproachSwitch", "smsOnApproachSwitch"}) {
			App.tagged(defaults, tag).performClick();
		}
		// The third button of each toggle: card for payment, and for vehicle the choice that opens
		// VehicleActivity.
		App.tagged(defaults, "paymentTypeToggle").findViewById(R.id.toggleBtnThree).performClick();
		App.tagged(defaults, "cartTypeToggle").findViewById(R.id.toggleBtnThree).performClick();
		App.idle();
		// waitScreen holds until the vehicle list is in front, before SUV is tapped.
		App.click(App.waitScreen(tabs, VehicleActivity.class, null), "SUV");
		save(tabs, defaults);

		// Picking SUV also moved jo to fleet 2, which the model names Demo Executive.
		assertEquals(2, jo.fleetId);
		assertEquals(6, jo.carTypeId);
		// The stub stores the payment method as the enum's ordinal.
		assertEquals(BookingPaymentMethod.Card.ordinal(), jo.paymentTypeId);
		assertFalse(jo.soundOnAccept || jo.soundOnApproach);
		assertTrue(jo.emailOnApproach && jo.smsOnApproach);
		TaxiBookerModel model = TaxiBookerModel.instance();
		Customer me = model.customer();
		assertEquals("Demo Executive", me.fleet.name());
		assertEquals("SUV", me.getVehicleType().name());
		assertEquals(BookingPaymentMethod.Card, me.paymentMethod);
		assertTrue(me.emailOnApproach() && me.smsOnApproach() && !me.isSoundOnAccept());
		// The model's separate sound settings follow the switches too.
		assertFalse(model.soundNotifications().soundOnAccept() || model.soundNotifications().soundOnApproach());

		Map<String, Object> booking = book(tabs);
		// Fleet and car type arrive as nested maps. Id is read through Number, so the check holds
		// whatever numeric type the map holds.
		assertEquals(2, ((Number) ((Map<?, ?>) booking.get("Fleet")).get("Id")).intValue());
		assertEquals("SUV", ((Map<?, ?>) booking.get("CarType")).get("Desc"));
		assertEquals(true, booking.get("PayByCreditCard"));
		// EOA on the booking follows the email-on-approach default.
		assertEquals(true, booking.get("EOA"));
	}

	@Test
	public void anyVehicleReturnsToTheDefaultFleet() throws Exception {
		jo.fleetId = 2;
		jo.carTypeId = 6;
		Activity tabs = App.logIn(jo.email, "secret12");
		Activity defaults = openDefaults(tabs);
		// The first vehicle button means any vehicle; saving it resets both fleet and car type to
		// 1.
		App.tagged(defaults, "cartTypeToggle").findViewById(R.id.toggleBtnOne).performClick();
		save(tabs, defaults);

		assertEquals(1, jo.fleetId);
		assertEquals(1, jo.carTypeId);
		assertEquals("Demo Cabs", TaxiBookerModel.instance().customer().fleet.name());
		Map<String, Object> booking = book(tabs);
		assertEquals(1, ((Number) ((Map<?, ?>) booking.get("Fleet")).get("Id")).intValue());
		assertEquals("Any car", ((Map<?, ?>) booking.get("CarType")).get("Desc"));
	}

	@Test
	public void accountPaymentWithoutAnAccountAsksForOneAndBackingOutKeepsCash() throws Exception {
		Activity tabs = App.logIn(jo.email, "secret12");
		Activity defaults = openDefaults(tabs);
		// Button two is account payment. jo has no account, so AccountActivity opens.
		App.tagged(defaults, "paymentTypeToggle").findViewById(R.id.toggleBtnTwo).performClick();
		App.idle();
		// Cancelling there returns to the defaults screen and leaves payment as cash, as the save
		// below shows.
		App.waitScreen(tabs, AccountActivity.class, null).findViewById(R.id.cancel_button).performClick();
		App.idle();
		assertTrue(App.current(tabs) instanceof EditDefaultsActivity);
		save(tabs, defaults);
		assertEquals(BookingPaymentMethod.Cash.ordinal(), jo.paymentTypeId);
		assertEquals(BookingPaymentMethod.Cash, TaxiBookerModel.instance().customer().paymentMethod);
	}

	private static Activity openDefaults(Activity tabs) throws Exception {
		App.tab(tabs, 3);
		App.click(App.current(tabs), "Booking defaults");
		Activity defaults = App.waitScreen(tabs, EditDefaultsActivity.class, null);
		// Every opening asserts the accept switch starts on, which the switch flips in the first
		// test rely on.
		assertEquals(true, ((CompoundButton) App.tagged(defaults, "bookingAcceptSwitch")).isChecked());
		return defaults;
	}

	private static void save(Activity tabs, Activity defaults) throws Exception {
		App.tagged(defaults, "titleBarDone").performClick();
		// Waits for the save to be confirmed before any test reads jo's fields on the stub.
		App.waitDialog("Changed Successfully");
		App.dialogOk();
		// Confirming the dialog must leave the defaults screen.
		assertFalse(App.current(tabs) instanceof EditDefaultsActivity);
	}

	/** Books from the map at a set location; returns the booking as the server keeps it. */
	static Map<String, Object> book(final Activity tabs) throws Exception {
		App.tagged(App.review(tabs), "bookTaxiBtn").performClick();
		App.waitDialog("Created booking #");
		// bookings.get(0) is jo's first booking, so each test may book only once.
		return StubServer.customer("jo@example.com").bookings.get(0).data;
	}
}
