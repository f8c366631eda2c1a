/*
 * Exercises favourite addresses through Robolectric and StubServer. saved is the stub's list of
 * jo's favourites, and assertions read it after each save. Navigation goes through open, which
 * taps a row by its text and returns whatever activity is then in front of the tab host, so every
 * step depends on the order of screens. Adding a favourite is startAdd, then the address screens,
 * then finishAdd. Editing and deleting go through a favourite's Edit screen, and booking reads the
 * pickup back from the stub.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.Map;

/** Favourites: added, viewed, edited and deleted in Settings, then used for a pickup. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private Activity tabs;
	/**
	 * Read after each save and delete, and waited on in the second test, so the tests rely on it
	 * being the stub's own list.
	 */
	private List<Map<String, Object>> saved;

	@Before
	public void setUp() throws Exception {
		App.server();
		tabs = App.loggedIn();
		saved = StubServer.customer("jo@example.com").favourites;
		// The screens read the favourites that log-in fetches; a user is never quicker than that answer.
		App.waitFor("the favourites", () -> TaxiBookerModel.instance().favourites() != null);
	}

	@Test
	public void addTwoEditOneDeleteTheOtherAndBookFromTheOneLeft() throws Exception {
		App.tab(tabs, 3);
		final Activity favourites = open(App.current(tabs), "Favourites");
		// Home: suburb, street number, street, then the suburb's other post code.
		Activity add = startAdd(favourites, "Home");
		Activity address = open(add, "Address");
		// Suburb comes first; the street number and street screens then follow without another
		// tap.
		App.pick(list(open(address, "Suburb")), "Capitol Hill");
		number(App.current(tabs), "1500");
		Activity streets = App.current(tabs);
		((TextView) streets.findViewById(R.id.search_box)).setText("Colf");
		App.pick(list(streets), "Colfax Ave");
		// The address row shows the suburb's first post code, 80203; tapping it offers the other
		// one, 80218.
		open(open(address, "80203"), "80218");
		finishAdd(address, add, favourites);
		// Work: a place.
		add = startAdd(favourites, "Work");
		address = open(add, "Address");
		// Work holds a place rather than a street address.
		Activity places = open(address, "Place");
		((TextView) places.findViewById(R.id.search_box)).setText("Union");
		App.pick(list(places), "Union Station");
		finishAdd(address, add, favourites);

		assertEquals(2, saved.size());
		assertEquals("Home", saved.get(0).get("Name"));
		assertEquals("1500", addr(0).get("StreetNo"));
		assertEquals("80218", addr(0).get("PostCode"));
		assertEquals("Union Station", ((Map<?, ?>) addr(1).get("Place")).get("Name"));
		// Union Station is listed by its address, 1701 Wynkoop St.
		assertShows(favourites, "Home", "1500 Colfax Ave", "Work", "1701 Wynkoop St");

		// Home is renamed and moved along its street.
		final Activity home = open(favourites, "Home");
		final Activity edit = open(home, "Edit");
		// Rows are found by what they show, so the name row is still "Home" here.
		Activity name = open(edit, "Home");
		App.type(name, "editTextField", "Flat");
		name.findViewById(R.id.done_button).performClick();
		App.idle();
		final Activity moved = open(edit, "1500 Colfax Ave");
		// The number row leads to the same street number screen used when adding.
		number(open(moved, "1500"), "1620");
		moved.findViewById(R.id.done_button).performClick();
		// Each done is awaited, because saving to the stub closes screens asynchronously.
		App.waitFor("the address to close", () -> App.current(tabs) == edit);
		edit.findViewById(R.id.done_button).performClick();
		App.waitFor("the edit to close", () -> App.current(tabs) == home);
		assertShows(home, "Flat", "1620 Colfax Ave");
		assertEquals("Flat", saved.get(0).get("Name"));
		assertEquals("1620", addr(0).get("StreetNo"));
		home.findViewById(R.id.back_button).performClick();
		App.idle();
		assertEquals(favourites, App.current(tabs));

		// Work is deleted from its edit screen's menu.
		Activity editWork = open(open(favourites, "Work"), "Edit");
		App.row(editWork, "Delete favourite").performClick();
		App.idle();
		// The menu's choice is passed straight to onContextItemSelected rather than tapped on a
		// shown menu.
		editWork.onContextItemSelected(new RoboMenuItem(R.id.delete_fav_item));
		App.waitFor("the list to come back", () -> App.current(tabs) == favourites);
		assertEquals(1, saved.size());
		assertShows(favourites, "Flat", "1620 Colfax Ave");
		// Work must be gone from the screen, not only from the stub.
		assertFalse(App.text(favourites.getWindow().getDecorView()).contains("Work"));

		// The pickup screen lists the favourite left, and it picks up a booking.
		App.tab(tabs, 0);
		// Tab 0 is the booking map; its edit location button opens the pickup chooser with the
		// favourites.
		App.tagged(App.current(tabs), "editLocationButton").performClick();
		App.idle();
		Activity pickup = App.current(tabs);
		assertFalse(App.text(App.tagged(pickup, "pickupFavourites")).contains("Work"));
		book(open(pickup, "Flat"));
		// Path into the stored booking: first entry of Locations, then its DirAddr map with street
		// number and street.
		Map<?, ?> at = (Map<?, ?>) ((Map<?, ?>) ((List<?>) StubServer.customer("jo@example.com").bookings.get(0).data.get("Locations")).get(0)).get("DirAddr");
		assertEquals("1620", at.get("StreetNo"));
		assertEquals("Colfax", ((Map<?, ?>) at.get("Street")).get("Name"));
	}

	@Test
	public void aFavouriteWithNoNameCannotBeAdded() throws Exception {
		// A booked pickup offered as a favourite comes with its address and no name.
		App.tagged(App.current(tabs), "editLocationButton").performClick();
		App.idle();
		// Union Station is picked and booked; the booking screen then offers that pickup as a
		// favourite through its context menu.
		book(open(App.current(tabs), "Union Station"));
		App.current(tabs).onContextItemSelected(new RoboMenuItem(R.id.pickup_as_favourite));
		App.idle();
		Activity add = App.current(tabs);
		assertShows(add, "1701 Wynkoop St");
		View done = add.findViewById(R.id.done_button);
		// Done is disabled while the favourite has no name.
		assertFalse(done.isEnabled());
		Activity name = open(add, "Name");
		assertFalse("an empty name is refused", name.findViewById(R.id.done_button).isEnabled());
		App.type(name, "editTextField", "Station");
		name.findViewById(R.id.done_button).performClick();
		App.idle();
		assertTrue(done.isEnabled());
		// Nothing reaches the stub until Done is tapped on the add screen.
		assertTrue(saved.isEmpty());
		done.performClick();
		App.waitFor("the favourite to be saved", () -> saved.size() == 1);
		assertEquals("Station", saved.get(0).get("Name"));
		assertEquals("1701", addr(0).get("StreetNo"));
	}

	private Activity open(Activity from, String text) {
		// After idling, whatever activity is in front is returned, which need not be a new one.
		App.row(from, text).performClick();
		App.idle();
		return App.current(tabs);
	}

	private Activity startAdd(Activity favourites, String name) {
		// The list's action button opens a blank add screen; its Name row leads to a text entry
		// screen.
		App.tagged(favourites, "actionBtn").performClick();
		App.idle();
		Activity add = App.current(tabs);
		Activity edit = open(add, "Name");
		App.type(edit, "editTextField", name);
		edit.findViewById(R.id.done_button).performClick();
		App.idle();
		// Done on the name screen must return to the same add screen instance.
		assertEquals(add, App.current(tabs));
		return add;
	}

	private void finishAdd(Activity address, final Activity add, final Activity favourites) throws Exception {
		assertEquals(address, App.current(tabs));
		address.findViewById(R.id.done_button).performClick();
		App.waitFor("the address to close", () -> App.current(tabs) == add);
		// By now the add screen has both a name and an address, so its Done must be enabled.
		assertTrue(add.findViewById(R.id.done_button).isEnabled());
		add.findViewById(R.id.done_button).performClick();
		App.waitFor("the add to close", () -> App.current(tabs) == favourites);
	}

	/** Types the street number on the street number screen and leaves it. */
	private static void number(Activity screen, String number) {
		((TextView) screen.findViewById(R.id.street_number_with_house_name)).setText(number);
		screen.findViewById(R.id.done_button).performClick();
		App.idle();
	}

	private void book(final Activity review) throws Exception {
		View book = App.tagged(review, "bookTaxiBtn");
		(book.isShown() ? book : App.tagged(review, "bookTaxiOnlyBtn")).performClick();
		// Returns once the review is no longer in front; the booking itself is read from the stub.
		App.waitFor("the booking to show", () -> App.current(tabs) != review);
	}

	private ListView list(Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Lists fill from the stub's answers, so this waits until the adapter has at least one
		// row.
		App.waitFor("the list to fill", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> addr(int index) {
		// The favourite's address map sits under "Addr".
		return (Map<String, Object>) saved.get(index).get("Addr");
	}

	private static void assertShows(Activity activity, String... texts) {
		// Matches substrings of all text in the window, so a text can also match inside a longer
		// one.
		String shown = App.text(activity.getWindow().getDecorView());
		for (String text : texts) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}
}
