/*
 * Checks the comparators that the places and streets screens keep in fields. Each test builds the
 * screen, reads a comparator by reflection and sorts small lists of places or streets made from
 * server-style JSON. Each description check sorts a pair from both starting orders, so a
 * comparator that treats an item without an address or suburb differently depending on which side
 * it is on would give two different results. setUp first replaces the model singleton's settings,
 * so every test starts from the same settings.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import static org.junit.Assert.assertEquals;

import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.RemoteSettings;
import com.obdezo.taxibooker.model.StreetEx;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The order in which the places and streets searches list what the server finds: by description, then by the suburb's first letter. */
@RunWith(RobolectricTestRunner.class)
public class ListOrderTest {
	/** The settings that log-in brings, without post codes. */
	@Before
	public void setUp() throws Exception {
		// TaxiBookerModel.instance() is one object shared by every test in the JVM. Writing its
		// private field before each test keeps one test's settings from leaking into the next. An
		// empty JSON object gives settings with no keys set.
		ReflectionHelpers.setField(TaxiBookerModel.instance(), "_RemoteSettings", new RemoteSettings(new JSONObjectEx("{}")));
	}

	/**
	 * Names and suburbs are pasted into the JSON unescaped, so they must not contain quotes or
	 * backslashes. For example, place(5, "Alpha Tower", "Downtown") gives {"Id":5,"Name":"Alpha
	 * Tower","Addr":{"StreetNo":"10","Street":{"Id":1,"Name":"Main"},"Suburb":{"Id":1,"Name":"Downtown"}}}.
	 * A null suburb leaves out the Suburb object.
	 */
	private static BookingPlace place(int id, String name, String suburb) throws Exception {
		return new BookingPlace(new JSONObjectEx("{\"Id\":" + id + ",\"Name\":\"" + name + "\",\"Addr\":{\"StreetNo\":\"10\",\"Street\":{\"Id\":1,\"Name\":\"Main\"}"
				+ (suburb == null ? "" : ",\"Suburb\":{\"Id\":1,\"Name\":\"" + suburb + "\"}") + "}}"));
	}

	/**
	 * street("Zed", null) gives
	 * {"Street":{"Id":1,"Name":"Zed"},"Designation":{"Id":1,"Name":"St"}}, with no Suburb key.
	 */
	private static StreetEx street(String name, String suburb) throws Exception {
		return new StreetEx(new JSONObjectEx("{\"Street\":{\"Id\":1,\"Name\":\"" + name + "\"},\"Designation\":{\"Id\":1,\"Name\":\"St\"}"
				+ (suburb == null ? "" : ",\"Suburb\":{\"Id\":1,\"Name\":\"" + suburb + "\"}") + "}"));
	}

	/** The list sorted by the screen's comparator of the given name. */
	private static <T> List<T> sorted(Object screen, String comparator, List<T> items) {
		// Sorting a copy leaves the caller's list in its original order.
		List<T> list = new ArrayList<T>(items);
		// The name must match the screen's field exactly. Collections.sort is stable, so items the
		// comparator finds equal keep their input order, which the same-letter checks rely on.
		Collections.sort(list, ReflectionHelpers.<Comparator<T>>getField(screen, comparator));
		return list;
	}

	@Test
	public void placesSortTheSameWayRoundWithOrWithoutAnAddressOrASuburb() throws Exception {
		// The screen is built without create(), so its comparator fields are read as construction
		// leaves them.
		PlacesActivity screen = Robolectric.buildActivity(PlacesActivity.class).get();
		// a place with id 0 has no address line, so its name stands in for it
		BookingPlace named = place(0, "Zed Park", null), addressed = place(5, "Alpha Tower", "Downtown");
		assertEquals(Arrays.asList(addressed, named), sorted(screen, "BookingPlaceDescriptionComparator", Arrays.asList(named, addressed)));
		// The same pair in the other starting order must give the same result.
		assertEquals(Arrays.asList(addressed, named), sorted(screen, "BookingPlaceDescriptionComparator", Arrays.asList(addressed, named)));

		// The place without a suburb is expected ahead of the one in "Downtown".
		assertEquals(Arrays.asList(named, addressed), sorted(screen, "BookingPlaceSuburbComparator", Arrays.asList(addressed, named)));
		// suburbs that start with the same letter, whatever its case, keep their order
		BookingPlace upper = place(6, "Beta Hall", "Ac"), lower = place(7, "Gamma Hall", "ab");
		// "Ac" and "ab" both start with A once case is ignored, so the stable sort keeps upper
		// first. A full case-insensitive comparison would put "ab" first and fail this check.
		assertEquals(Arrays.asList(upper, lower), sorted(screen, "BookingPlaceSuburbComparator", Arrays.asList(upper, lower)));
	}

	@Test
	public void streetsSortTheSameWayRoundWithOrWithoutASuburb() throws Exception {
		StreetsActivity screen = Robolectric.buildActivity(StreetsActivity.class).get();
		// "Zed" has no suburb and "Alpha" is in "Downtown"; both description checks expect "Alpha"
		// first.
		StreetEx alone = street("Zed", null), downtown = street("Alpha", "Downtown");
		assertEquals(Arrays.asList(downtown, alone), sorted(screen, "StreetDescriptionComparator", Arrays.asList(alone, downtown)));
		assertEquals(Arrays.asList(downtown, alone), sorted(screen, "StreetDescriptionComparator", Arrays.asList(downtown, alone)));

		StreetEx upper = street("Beta", "Ac"), lower = street("Gamma", "ab");
		// The comparator compares only the first letter of the suburb, ignoring case, so the
		// stable sort keeps this input order.
		assertEquals(Arrays.asList(upper, lower), sorted(screen, "StreetSuburbComparator", Arrays.asList(upper, lower)));
	}
}
