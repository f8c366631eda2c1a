// Stand-in for the taxi company's booking server: its own small data set around Denver (suburbs, streets,
// places, fleets and car types, remarks, tips, quick locations, business accounts, promo codes, cabs) and the
// geocoding it does over them.
package com.obdezo.taxibooker.stubserver;

import static com.obdezo.taxibooker.stubserver.Json.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StubData {

	/** Data stamp of the fixed lists; a client that sends it back is told it is in sync. */
	static final String STAMP = "2024-06-01T00:00:00";
	static final double[] AIRPORT = {39.8494, -104.6739};
	static final double[] CITY_CENTRE = {39.7392, -104.9903};
	private static final String[] DESIGNATIONS = {"", "St", "Ave", "Blvd"};

	static final class Suburb {
		int id; String name; List<String> postCodes; double lat, lng;
	}

	static final class Street {
		int id, desig, lo, hi; String name; Suburb suburb; double lat1, lng1, lat2, lng2;

		double[] point(int number) {
			double t = hi == lo ? 0 : Math.max(0, Math.min(1, (number - lo) / (double) (hi - lo)));
			return new double[] {lat1 + t * (lat2 - lat1), lng1 + t * (lng2 - lng1)};
		}
	}

	static final class Place {
		int id, number; String name; Street street;
	}

	static final class Account {
		String number, name, pin; boolean orderNumberRequired, costCentreRequired, freeForm, suspended;
		Map<String, String[]> users = new LinkedHashMap<String, String[]>();
		List<Object> costCentres = new ArrayList<Object>(), fixedRuns = new ArrayList<Object>();
	}

	static final List<Suburb> SUBURBS = new ArrayList<Suburb>();
	static final List<Street> STREETS = new ArrayList<Street>();
	static final List<Place> PLACES = new ArrayList<Place>();
	static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
	static final List<Object> FLEETS = new ArrayList<Object>();
	static final Map<Integer, Double> CAR_TYPE_RATES = new LinkedHashMap<Integer, Double>();
	/** Promo code, id, dollars off, percent off. */
	static final Object[][] PROMO_CODES = {{"WELCOME5", 1, 5.0, 0.0}, {"AIRPORT10", 2, 0.0, 10.0}};
	static final Date PROMO_EXPIRY = new Date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000);
	/** Cabs standing around town, for GetTaxisNearLocation: number, latitude, longitude. */
	static final Object[][] CABS = {{"101", 39.7530, -104.9990}, {"104", 39.7420, -104.9800}, {"117", 39.7190, -104.9560},
		{"122", 39.7610, -105.0120}, {"131", 39.7560, -104.9760}, {"140", 39.6960, -104.9680}, {"152", 39.7400, -104.8400},
		{"166", 39.8470, -104.6800}};

	static {
		suburb(1, "Downtown", "80202 80265", 39.7508, -104.9966);
		suburb(2, "Capitol Hill", "80203 80218", 39.7313, -104.9805);
		suburb(3, "Cherry Creek", "80206", 39.7178, -104.9534);
		suburb(4, "Highland", "80211", 39.7629, -105.0117);
		suburb(5, "Five Points", "80205", 39.7553, -104.9776);
		suburb(6, "Washington Park", "80209", 39.7000, -104.9700);
		suburb(7, "Aurora", "80010 80012 80045", 39.7294, -104.8319);
		suburb(8, "Airport", "80249", 39.8561, -104.6737);
		street(1, "Larimer", 1, 1, 39.7476, -105.0024, 39.7525, -104.9963, 1400, 1999);
		street(2, "Wazee", 1, 1, 39.7509, -105.0031, 39.7556, -104.9972, 1400, 1999);
		street(3, "Wynkoop", 1, 1, 39.7520, -105.0040, 39.7566, -104.9983, 1400, 1999);
		street(4, "16th", 1, 1, 39.7531, -105.0009, 39.7427, -104.9873, 1000, 1799);
		street(5, "Colfax", 2, 2, 39.7402, -104.9873, 39.7402, -104.9400, 1, 2999);
		street(6, "Grant", 1, 2, 39.7480, -104.9836, 39.7260, -104.9836, 1900, 500);
		street(7, "1st", 2, 3, 39.7175, -104.9600, 39.7175, -104.9400, 2800, 3999);
		street(8, "Fillmore", 1, 3, 39.7230, -104.9540, 39.7150, -104.9540, 400, 100);
		street(9, "32nd", 2, 4, 39.7622, -105.0050, 39.7622, -105.0300, 1500, 3999);
		street(10, "Tejon", 1, 4, 39.7590, -105.0110, 39.7700, -105.0110, 2900, 3999);
		street(11, "Welton", 1, 5, 39.7470, -104.9890, 39.7550, -104.9790, 2000, 2999);
		street(12, "Downing", 1, 5, 39.7480, -104.9730, 39.7620, -104.9730, 1900, 3299);
		street(13, "Louisiana", 2, 6, 39.6928, -104.9870, 39.6928, -104.9550, 1, 1599);
		street(14, "Gaylord", 1, 6, 39.7100, -104.9610, 39.6900, -104.9610, 300, 1299);
		street(15, "Colfax", 2, 7, 39.7402, -104.8700, 39.7402, -104.8100, 11000, 16999);
		street(16, "Havana", 1, 7, 39.7400, -104.8660, 39.6950, -104.8660, 1, 1999);
		street(17, "Pena", 3, 8, 39.8000, -104.7700, 39.8480, -104.6760, 6000, 8999);
		place(1, "Union Station", 3, 1701);
		place(2, "Denver International Airport", 17, 8500);
		place(3, "State Capitol", 5, 200);
		place(4, "Cherry Creek Shopping Center", 7, 3000);
		place(5, "Larimer Square", 1, 1430);
		place(6, "Highland Square", 9, 3500);
		place(7, "Washington Park Boathouse", 13, 701);
		place(8, "University Hospital", 15, 12605);
		FLEETS.add(map("Id", 1, "Name", "Demo Cabs", "IsDefault", true, "IsPriceQuoteEnabled", true, "CarTypes", Arrays.asList(
			carType(1, "Any car", "", 1.0), carType(2, "Sedan", "", 1.0), carType(3, "Minivan (6 seats)", "", 1.25),
			carType(4, "Wheelchair accessible", "Wheelchair accessible taxis may take longer to arrive.", 1.0))));
		FLEETS.add(map("Id", 2, "Name", "Demo Executive", "IsDefault", false, "IsPriceQuoteEnabled", false, "CarTypes", Arrays.asList(
			carType(5, "Luxury sedan", "", 1.8), carType(6, "SUV", "", 2.0))));
		Account a = account("100200", "Riverside Legal", "4321", true, false, false, false);
		a.costCentres.addAll(Arrays.asList(map("Id", 1, "Name", "Litigation"), map("Id", 2, "Name", "Corporate")));
		a = account("300400", "Summit Health", "1111", true, true, true, false);
		a.users.put("17", new String[] {"7777", "Dana Kim"});
		a.costCentres.addAll(Arrays.asList(map("Id", 10, "Name", "Emergency"), map("Id", 11, "Name", "Radiology")));
		a.fixedRuns.add(map("TemplateId", 1, "Name", "Hospital to airport"));
		a = account("500600", "Demo Couriers", "2222", false, false, false, false);
		a.users.put("21", new String[] {"5555", "Sam Lee"});
		a.costCentres.addAll(Arrays.asList(map("Id", 20, "Name", "Deliveries"), map("Id", 21, "Name", "Admin")));
		account("900900", "Closed Account Inc", "0000", false, false, false, true);
	}

	private static void suburb(int id, String name, String postCodes, double lat, double lng) {
		Suburb s = new Suburb();
		s.id = id; s.name = name; s.postCodes = Arrays.asList(postCodes.split(" ")); s.lat = lat; s.lng = lng;
		SUBURBS.add(s);
	}

	private static void street(int id, String name, int desig, int suburb, double lat1, double lng1, double lat2, double lng2, int lo, int hi) {
		Street s = new Street();
		s.id = id; s.name = name; s.desig = desig; s.suburb = SUBURBS.get(suburb - 1);
		s.lat1 = lat1; s.lng1 = lng1; s.lat2 = lat2; s.lng2 = lng2; s.lo = lo; s.hi = hi;
		STREETS.add(s);
	}

	private static void place(int id, String name, int street, int number) {
		Place p = new Place();
		p.id = id; p.name = name; p.street = STREETS.get(street - 1); p.number = number;
		PLACES.add(p);
	}

	private static Map<String, Object> carType(int id, String desc, String message, double rate) {
		CAR_TYPE_RATES.put(id, rate);
		return map("Id", id, "Desc", desc, "NMsg", message);
	}

	private static Account account(String number, String name, String pin, boolean costCentre, boolean orderNumber, boolean freeForm, boolean suspended) {
		Account a = new Account();
		a.number = number; a.name = name; a.pin = pin; a.costCentreRequired = costCentre;
		a.orderNumberRequired = orderNumber; a.freeForm = freeForm; a.suspended = suspended;
		ACCOUNTS.put(number, a);
		return a;
	}

	/** Fleet and car type as the booking carries them; null when the fleet or the car type is unknown. */
	@SuppressWarnings("unchecked")
	static Map<String, Object>[] fleetAndCarType(int fleetId, int carTypeId) {
		for (Object f : FLEETS) {
			Map<String, Object> fleet = (Map<String, Object>) f;
			if (Json.num(fleet, "Id", 0) != fleetId) continue;
			for (Object c : Json.list(fleet, "CarTypes")) {
				Map<String, Object> car = (Map<String, Object>) c;
				if (carTypeId == 0 || Json.num(car, "Id", 0) == carTypeId)
					return new Map[] {map("Id", fleetId, "Name", fleet.get("Name")), car};
			}
		}
		return null;
	}

	static Map<String, Object> coord(double lat, double lng) {
		return map("Lat", lat, "Lng", lng);
	}

	static Map<String, Object> suburbJson(Suburb s) {
		return map("Id", s.id, "Name", s.name, "PostCodes", s.postCodes, "Coord", coord(s.lat, s.lng));
	}

	static Map<String, Object> streetEx(Street s) {
		return map("Street", map("Id", s.id, "Name", s.name), "Designation", map("Id", s.desig, "Name", DESIGNATIONS[s.desig],
			"PostCode", s.suburb.postCodes.get(0)), "Suburb", suburbJson(s.suburb), "PostCode", s.suburb.postCodes.get(0));
	}

	static Map<String, Object> address(Street s, int number, double[] at) {
		Map<String, Object> a = streetEx(s);
		a.put("StreetNo", String.valueOf(number));
		a.put("Coord", coord(at[0], at[1]));
		a.put("Place", map("Id", 0, "Name", ""));
		return a;
	}

	static Map<String, Object> placeJson(Place p) {
		Map<String, Object> a = address(p.street, p.number, p.street.point(p.number));
		a.put("Place", map("Id", p.id, "Name", p.name));
		return map("Id", p.id, "Name", p.name, "Addr", a);
	}

	/** Quick locations (ids 100 up) and quick destinations (ids 200 up) are named places. */
	static List<Object> quick(boolean destinations) {
		int[] places = destinations ? new int[] {2, 4, 1, 7} : new int[] {2, 1, 3};
		List<Object> l = new ArrayList<Object>();
		for (int k = 0; k < places.length; k++) {
			Map<String, Object> q = placeJson(PLACES.get(places[k] - 1));
			q.put("Id", (destinations ? 200 : 100) + k + 1);
			l.add(q);
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> quickById(int id) {
		for (Object q : id >= 200 ? quick(true) : quick(false))
			if (Json.num((Map<String, Object>) q, "Id", 0) == id) return (Map<String, Object>) q;
		return null;
	}

	static List<Object> suburbs() {
		List<Object> l = new ArrayList<Object>();
		for (Suburb s : SUBURBS) l.add(suburbJson(s));
		return l;
	}

	static List<Object> streets(int suburbId, String namePortion, String postCode, int number) {
		List<Object> l = new ArrayList<Object>();
		String part = namePortion.toLowerCase();
		for (Street s : STREETS) {
			String full = (s.name + " " + DESIGNATIONS[s.desig]).toLowerCase();
			if ((suburbId == 0 || s.suburb.id == suburbId) && full.contains(part) && (postCode.isEmpty() || s.suburb.postCodes.contains(postCode))
				&& (number == 0 || number >= Math.min(s.lo, s.hi) && number <= Math.max(s.lo, s.hi))) l.add(streetEx(s));
		}
		return l;
	}

	static List<Object> places(String namePortion) {
		List<Object> l = new ArrayList<Object>();
		for (Place p : PLACES) if (p.name.toLowerCase().contains(namePortion.toLowerCase())) l.add(placeJson(p));
		return l;
	}

	static Map<String, Object> remarks() {
		return map("Pickup", Arrays.asList(map("Id", 1, "Note", "Please call on arrival"), map("Id", 2, "Note", "Waiting at the front entrance"),
			map("Id", 3, "Note", "Have luggage")), "Destination", Arrays.asList(map("Id", 11, "Note", "Please take the fastest route")),
			"Payment", Arrays.asList(map("Id", 21, "Note", "Receipt needed")));
	}

	static List<Object> tips() {
		return Arrays.<Object>asList(map("Id", 1, "Amount", 2.0), map("Id", 2, "Amount", 5.0), map("Id", 3, "Amount", 10.0));
	}

	/** Metres between two points. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The nearest street address to a point (within 3 km), carrying that point; null when none is near. */
	static Map<String, Object> reverse(double lat, double lng) {
		Street best = null;
		double bestDistance = 3000, bestT = 0;
		double k = Math.cos(Math.toRadians(lat));
		for (Street s : STREETS) {
			double ax = s.lng1 * k, ay = s.lat1, bx = s.lng2 * k - ax, by = s.lat2 - ay;
			double t = Math.max(0, Math.min(1, ((lng * k - ax) * bx + (lat - ay) * by) / (bx * bx + by * by)));
			double d = distance(lat, lng, s.lat1 + t * (s.lat2 - s.lat1), s.lng1 + t * (s.lng2 - s.lng1));
			if (d < bestDistance) { best = s; bestDistance = d; bestT = t; }
		}
		if (best == null) return null;
		Map<String, Object> a = address(best, (int) Math.round(best.lo + bestT * (best.hi - best.lo)), new double[] {lat, lng});
		for (Place p : PLACES) {
			double[] at = p.street.point(p.number);
			if (distance(lat, lng, at[0], at[1]) < 150) a.put("Place", map("Id", p.id, "Name", p.name));
		}
		return a;
	}

	/** Geocodes an address by its place, else its street and number, else its suburb (keeping a post code of that suburb); null when none is known. */
	static Map<String, Object> forward(Map<String, Object> in) {
		int placeId = (int) Json.num(Json.obj(in, "Place"), "Id", 0), streetId = (int) Json.num(Json.obj(in, "Street"), "Id", 0);
		int suburbId = (int) Json.num(Json.obj(in, "Suburb"), "Id", 0);
		Map<String, Object> out = null;
		for (Place p : PLACES) if (p.id == placeId) out = Json.obj(placeJson(p), "Addr");
		for (Street s : STREETS) {
			if (out != null || s.id != streetId) continue;
			String digits = Json.str(in, "StreetNo").replaceAll("\\D.*", "");
			int number = digits.isEmpty() ? Math.min(s.lo, s.hi) : Integer.parseInt(digits);
			out = address(s, number, s.point(number));
			out.put("StreetNo", Json.str(in, "StreetNo").isEmpty() ? String.valueOf(number) : Json.str(in, "StreetNo"));
		}
		String postCode = Json.str(in, "PostCode");
		for (Suburb s : SUBURBS) if (out == null && s.id == suburbId)
			out = map("Suburb", suburbJson(s), "PostCode", s.postCodes.contains(postCode) ? postCode : s.postCodes.get(0), "Coord", coord(s.lat, s.lng), "Place", map("Id", 0, "Name", ""));
		if (out == null) return null;
		for (String key : new String[] {"UnitNo", "HouseName", "BusinessName"}) if (!Json.str(in, key).isEmpty()) out.put(key, in.get(key));
		return out;
	}

	/** The point an address dictionary carries under "Coord"; null when absent or marked invalid (1000). */
	static double[] coordOf(Map<String, Object> address) {
		Map<String, Object> c = Json.obj(address, "Coord");
		double lat = Json.num(c, "Lat", 1000), lng = Json.num(c, "Lng", 1000);
		return c == null || Math.abs(lat) > 90 || Math.abs(lng) > 180 ? null : new double[] {lat, lng};
	}
}
