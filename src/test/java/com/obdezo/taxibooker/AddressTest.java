/*
 * Drives the taxi app through Robolectric from the pickup and destination forms to a booking,
 * checking what the screens show and what the StubServer receives. Each test moves through the tab
 * shell kept in tabs. screen() reads the activity it currently shows, and screen(type) also
 * asserts that activity's class. tap, pick, row, search and done act on the shown screen; tap and
 * pick then call App.idle(). book() waits for the app's "Created booking" dialog and returns the
 * server's record. address() and name() pull the pickup or destination out of that nested map.
 */
package com.obdezo.taxibooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdezo.taxibooker.activities.loggedin.common.EditStreetNumberActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditTextActivity;
import com.obdezo.taxibooker.activities.loggedin.common.PostCodeActivity;
import com.obdezo.taxibooker.activities.loggedin.common.StreetsActivity;
import com.obdezo.taxibooker.bitskillz.booking.BookingReviewActivity;
import com.obdezo.taxibooker.bitskillz.booking.DestinationActivity;
import com.obdezo.taxibooker.bitskillz.booking.PickupBookingActivity;
import com.obdezo.taxibooker.bitskillz.maps.ShowMapActivity;
import com.obdezo.taxibooker.bitskillz.maps.ViewBookingOnMapActivity;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Choosing a pickup (Home tab's left button) or a destination (review screen) by address, place, favourite, recent or quick location. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * The customer whose server bookings book() reads. The tests that start with App.loggedIn()
	 * therefore need that log-in to be this same customer, or book() finds no bookings.
	 */
	private static final String EMAIL = "jo@example.com";
	/**
	 * The tab shell of the running test. Every navigation helper finds the shown screen through
	 * it, so each test sets it before calling them.
	 */
	private Activity tabs;

	@Before
	public void setUp() {
		// Runs before every test. The counts asserted later, such as one forward geocode and
		// booking #5001, depend on the server state this call leaves.
		App.server();
	}

	@Test
	public void pickupAndDestinationByAddressReachTheBooking() throws Exception {
		tabs = App.loggedIn();
		// The suburb comes first: picking Downtown leads to the street number screen and then to
		// the street search.
		tap(pickupScreen().findViewById(R.id.addressSuburb));
		pick("Downtown");
		streetNumber("1500");
		search(screen(StreetsActivity.class), "zzz");
		// A search with no match shows only a toast. toast() waits for it rather than checking at
		// once.
		toast("No matching street found");
		// Cleared and typed again, a search that found nothing is asked once more.
		ShadowToast.reset();
		search(screen(), "");
		search(screen(), "zzz");
		toast("No matching street found");
		// A partial name is enough: "lari" lists Larimer St, and picking it ends on
		// BookingReviewActivity with the number in front of the street.
		search(screen(), "lari");
		pick("Larimer St");
		Activity review = screen(BookingReviewActivity.class);
		assertEquals("1500 Larimer St", text(review, "pickupStreet"));
		assertEquals("Downtown", text(review, "pickupSuburb"));
		// The wait passes only while the count is exactly 1, so the picked street must be geocoded
		// once.
		App.waitFor("the street to be geocoded", () -> StubServer.forwardGeocodes == 1);

		// After a new start, the suburbs kept on the device are still shown when the server has no newer list.
		App.restart();
		App.settle();
		// The BookingReviewActivity held from before the restart is still used to open the
		// destination form.
		tap(destination(review).findViewById(R.id.addressSuburb));
		pick("Aurora");
		// A suburb with several post codes asks which one; picking it returns to the form (fieldFinish).
		ViewGroup postCodes = (ViewGroup) screen(PostCodeActivity.class).findViewById(R.id.postcode_lv);
		// Aurora yields three post code rows. The second row, tapped here, is the code the booking
		// carries at the end: 80012.
		assertEquals(3, postCodes.getChildCount());
		tap(postCodes.getChildAt(1));
		done(screen(DestinationActivity.class));
		assertEquals("Aurora", text(screen(BookingReviewActivity.class), "destinationSuburb"));

		// This is the first booking of the test, so book() expects "Created booking #5001" and
		// exactly one stored booking.
		Map<String, Object> booking = book(review, 1);
		assertTrue("the History tab shows the booking", screen() instanceof ViewBookingOnMapActivity);
		Map<String, Object> from = address(booking, 0), to = address(booking, 1);
		assertEquals("1500", from.get("StreetNo"));
		assertEquals("Larimer", name(from, "Street"));
		assertEquals("Downtown", name(from, "Suburb"));
		assertEquals("Aurora", name(to, "Suburb"));
		assertEquals("80012", to.get("PostCode"));
	}

	@Test
	public void placesShowOnTheMapAndReachTheBooking() throws Exception {
		tabs = App.loggedIn();
		tap(pickupScreen().findViewById(R.id.addressPlace));
		search(screen(), "zzz");
		toast("No matching place found");
		// A search without a match also leaves the list empty rather than holding earlier rows.
		assertEquals(0, ((ListView) screen().findViewById(android.R.id.list)).getCount());
		ShadowToast.reset();
		// Changing the text to "zz" and back to "zzz" must send the unmatched search again and
		// bring a second toast.
		search(screen(), "zz");
		search(screen(), "zzz");
		toast("No matching place found");
		search(screen(), "union");
		pick("Union Station");
		assertEquals("Union Station", text(screen(BookingReviewActivity.class), "pickupStreet"));
		// Back goes to the shown screen's parent. The next lines expect it to land on
		// PickupBookingActivity.
		App.current(tabs).getParent().onBackPressed();
		App.idle();
		// Back on the pickup form the chosen place shows on the map, whose Back returns to the form (mapFinish).
		Activity pickup = screen(PickupBookingActivity.class);
		mapAndBack(pickup);
		tap(pickup.findViewById(R.id.addressPlace));
		search(screen(), "union");
		pick("Union Station");
		Activity review = screen(BookingReviewActivity.class);
		Activity destination = destination(review);
		tap(destination.findViewById(R.id.addressPlace));
		search(screen(), "cherry");
		pick("Cherry Creek Shopping Center");
		// The map opened from the destination form returns to that same form, so done() still
		// applies to it.
		mapAndBack(destination);
		done(destination);
		// A place destination shows in destName, not in destinationStreet.
		assertEquals("Cherry Creek Shopping Center", text(review, "destName"));
		Map<String, Object> booking = book(review, 1);
		// Both ends are booked as places: address() maps AddrType 3 to the Place entry and returns
		// its Addr.
		assertEquals("Union Station", name(address(booking, 0), "Place"));
		assertEquals("Cherry Creek Shopping Center", name(address(booking, 1), "Place"));
	}

	@Test
	public void favouriteQuickAndRecentLocationsReachTheBooking() throws Exception {
		// This test creates its own customer, so the favourite exists on the server before the
		// log-in.
		StubServer.addCustomer(EMAIL, "secret12", "Jo", "Rider");
		StubServer.addFavourite(EMAIL, "Office", 3);
		tabs = App.logIn(EMAIL, "secret12");
		row(App.tagged(pickupScreen(), "pickupFavourites"), "200 Colfax Ave");
		Activity review = screen(BookingReviewActivity.class);
		assertEquals("State Capitol", text(review, "pickupStreet"));
		row(destination(review).findViewById(R.id.quickTable), "Washington Park Boathouse");
		assertEquals("701 Louisiana Ave Washington Park 80209", text(screen(BookingReviewActivity.class), "destName"));
		Map<String, Object> booking = book(review, 1);
		assertEquals("State Capitol", name(address(booking, 0), "Place"));
		// AddrType 1 selects QLoc in address(), the quick location the destination came from.
		assertEquals(1, location(booking, 1).get("AddrType"));
		assertEquals("Washington Park Boathouse", name(address(booking, 1), "Place"));

		// For the second booking, newPickup() goes back through the Home tab, and the quick list
		// supplies the pickup.
		row(newPickup().findViewById(R.id.quickTable), "Denver International Airport");
		review = screen(BookingReviewActivity.class);
		// The recent list now holds the first booking's destination, and picking it sets the
		// second booking's destination.
		row(destination(review).findViewById(R.id.recentTable), "Washington Park Boathouse");
		booking = book(review, 2);
		assertEquals("Denver International Airport", name(address(booking, 0), "Place"));
		assertEquals("Washington Park Boathouse", name(address(booking, 1), "Place"));

		// The first pickup comes back from the recent list for a third booking, which book()
		// expects as #5003.
		row(newPickup().findViewById(R.id.recentTable), "State Capitol");
		assertEquals("State Capitol", name(address(book(screen(BookingReviewActivity.class), 3), 0), "Place"));
	}

	@Test
	public void destinationFormComesBackFromPostCodeAndHouseName() throws Exception {
		tabs = App.loggedIn();
		row(pickupScreen().findViewById(R.id.quickTable), "Union Station");
		Activity review = screen(BookingReviewActivity.class);
		Activity destination = destination(review);
		tap(destination.findViewById(R.id.addressSuburb));
		pick("Downtown");
		// Back on the post code list returns to the destination form without a post code being
		// picked.
		tap(screen(PostCodeActivity.class).findViewById(R.id.back_button));
		assertEquals(destination, screen());
		tap(destination.findViewById(R.id.addressStreet));
		streetNumber("1450");
		search(screen(StreetsActivity.class), "waz");
		pick("Wazee St");
		done(screen(DestinationActivity.class));
		assertEquals("1450 Wazee St, Downtown", text(review, "destinationStreet"));

		// The destination set, its form offers the house name: Done keeps it, Back drops the edit (houseNameFinish).
		destination = destination(review);
		houseName(destination, "Rose Cottage");
		done(screen(EditTextActivity.class));
		// Done on the house name screen returns to the destination form, not to
		// BookingReviewActivity.
		assertEquals(destination, screen());
		houseName(destination, "Ivy House");
		tap(screen(EditTextActivity.class).findViewById(R.id.cancel_button));
		assertEquals(destination, screen());
		assertTrue(App.text(destination.findViewById(R.id.addressHouseName)).contains("Rose Cottage"));
		done(destination);
		Map<String, Object> to = address(book(review, 1), 1);
		assertEquals("Rose Cottage", to.get("HouseName"));
		assertEquals("1450", to.get("StreetNo"));
		assertEquals("Wazee", name(to, "Street"));
		// The post code is sent even though the post code list was left with Back.
		assertEquals("80202", to.get("PostCode"));
	}

	@Test
	public void pickupFormComesBackWholeAfterTheScreenTurns() throws Exception {
		tabs = App.loggedIn();
		// shown is used only for its intent, so the rebuilt form starts the way the app opened it.
		Activity shown = pickupScreen();
		// the same form, turned: the system saves it and makes it again from what it saved
		org.robolectric.android.controller.ActivityController<PickupBookingActivity> form =
				org.robolectric.Robolectric.buildActivity(PickupBookingActivity.class, shown.getIntent()).setup();
		// recreate() saves the instance state, destroys the activity and builds a new one from
		// that state.
		form.recreate();
		for (int panel : new int[] {R.id.pickupAddress, R.id.recentPickups, R.id.quickPickups}) {
			// Each panel must hold exactly one child. A form that added its content again on top
			// of the restored views would show two.
			assertEquals(1, ((ViewGroup) form.get().findViewById(panel)).getChildCount());
		}
		assertTrue(App.text(form.get().findViewById(R.id.quickPickups)).contains("Union Station"));
	}

	/** The Home tab's left button, once the favourites that the pickup screen lists have loaded after the log-in. */
	private Activity pickupScreen() throws Exception {
		// The favourites are loaded before the tap, so the pickup form opens with them available.
		App.waitFor("the favourites", () -> TaxiBookerModel.instance().favourites() != null);
		tap(App.tagged(App.current(tabs), "navBarLeftButton"));
		return screen(PickupBookingActivity.class);
	}

	/** After a booking: the Home tab's review, its Back to the map, and the left button again. */
	private Activity newPickup() throws Exception {
		App.tab(tabs, 0);
		// titleBarCancel on BookingReviewActivity goes back to the Home tab's map, where
		// pickupScreen() taps the left button again.
		tap(App.tagged(screen(BookingReviewActivity.class), "titleBarCancel"));
		return pickupScreen();
	}

	private Activity destination(Activity review) {
		tap(App.tagged(review, "destinationPanel"));
		return screen(DestinationActivity.class);
	}

	private void streetNumber(String number) {
		Activity screen = screen(EditStreetNumberActivity.class);
		((EditText) screen.findViewById(R.id.street_number_with_house_name)).setText(number);
		done(screen);
	}

	private void houseName(Activity destination, String name) {
		tap(destination.findViewById(R.id.addressHouseName));
		((EditText) screen(EditTextActivity.class).findViewById(R.id.edit_field)).setText(name);
	}

	private void mapAndBack(Activity form) {
		tap(form.findViewById(R.id.addressShowMap));
		// The map's titleBarCancel must return to the very form that opened it.
		tap(App.tagged(screen(ShowMapActivity.class), "titleBarCancel"));
		assertEquals(form, screen());
	}

	private Activity screen() {
		return App.current(tabs);
	}

	private Activity screen(Class<? extends Activity> type) {
		// The class must match exactly, so a subclass screen fails the assert.
		assertEquals(type, screen().getClass());
		return screen();
	}

	/** Taps the row of the shown list whose title is the given one, once the list has loaded. */
	private void pick(String title) throws Exception {
		ListView list = (ListView) screen().findViewById(android.R.id.list);
		// Waits until the adapter has rows, because a list filled from the server can still be
		// empty right after the tap.
		App.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter, with no recycled view, only to read
			// its title.
			View row = list.getAdapter().getView(i, null, list);
			if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
				// The position is also passed as the item id.
				list.performItemClick(row, i, i);
				App.idle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps the table cell that shows the given text. */
	private static void row(View table, String shown) {
		ViewGroup cells = (ViewGroup) table;
		for (int i = 0; i < cells.getChildCount(); i++) {
			// Matching uses contains, and the first matching cell is tapped.
			if (App.text(cells.getChildAt(i)).contains(shown)) {
				tap(cells.getChildAt(i));
				return;
			}
		}
		// The error includes all the table's text, to show what was there instead.
		throw new AssertionError("no row " + shown + " in " + App.text(table));
	}

	private static void tap(View v) {
		v.performClick();
		App.idle();
	}

	private static void done(Activity a) {
		tap(a.findViewById(R.id.done_button));
	}

	private static void search(Activity a, String text) {
		((EditText) a.findViewById(R.id.search_box)).setText(text);
	}

	private static String text(Activity a, String tag) {
		return ((TextView) App.tagged(a, tag)).getText().toString();
	}

	/** Waits for a server answer to bring a toast with the given text. */
	private static void toast(String text) throws Exception {
		// The toast text is trimmed before comparing, so surrounding whitespace does not matter.
		App.waitFor("the toast " + text, () -> ShadowToast.getLatestToast() != null && App.text(ShadowToast.getLatestToast().getView()).trim().equals(text));
	}

	/** Books from the review screen: the server's booking, once the app says it has been created. */
	private static Map<String, Object> book(Activity review, int count) throws Exception {
		tap(App.tagged(review, "bookTaxiBtn"));
		// String.valueOf turns a missing dialog into "null", so the check stays false until the
		// dialog appears. For count 2, the text must contain "Created booking #5002".
		App.waitFor("the booking", () -> String.valueOf(App.dialogText()).contains("Created booking #" + (5000 + count)));
		List<StubServer.Booking> bookings = StubServer.customer(EMAIL).bookings;
		// The server must hold exactly count bookings for this customer. The last of them is
		// returned.
		assertEquals(count, bookings.size());
		return bookings.get(count - 1).data;
	}

	/** The booking's location (0 pickup, 1 destination) as the server keeps it. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> location(Map<String, Object> booking, int index) {
		// Locations is a list with the pickup at index 0 and the destination at index 1.
		return (Map<String, Object>) ((List<Object>) booking.get("Locations")).get(index);
	}

	/** The location's address: a directory address itself; a favourite's, quick location's or place's own address. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> address(Map<String, Object> booking, int index) {
		Map<String, Object> location = location(booking, index);
		// AddrType indexes the four kinds in this order: 0 FavPt, 1 QLoc, 2 DirAddr, 3 Place. For
		// example, 1 gives "QLoc", the key of a quick location's details.
		String kind = new String[] {"FavPt", "QLoc", "DirAddr", "Place"}[((Number) location.get("AddrType")).intValue()];
		Map<String, Object> details = (Map<String, Object>) location.get(kind);
		// A DirAddr entry is itself the address; the other kinds wrap the address in Addr.
		return kind.equals("DirAddr") ? details : (Map<String, Object>) details.get("Addr");
	}

	@SuppressWarnings("unchecked")
	private static String name(Map<String, Object> address, String key) {
		// Street, Suburb and Place entries are maps that hold their display text under Name.
		return (String) ((Map<String, Object>) address.get(key)).get("Name");
	}
}
