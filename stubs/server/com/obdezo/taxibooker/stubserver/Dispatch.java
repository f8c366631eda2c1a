// Stand-in for the taxi company's booking server: bookings and their progress, fares, business accounts,
// ratings, promo codes and the cabs near a point. No taxi is really dispatched.
package com.obdezo.taxibooker.stubserver;

import static com.obdezo.taxibooker.stubserver.Json.map;

import com.obdezo.taxibooker.stubserver.StubServer.Booking;
import com.obdezo.taxibooker.stubserver.StubServer.Customer;
import com.obdezo.taxibooker.stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Dispatch {

	/** BookingStatusEnum's order: New, Creating, Pending, Accepted, PickedUp, Completed, Cancelling, Cancelled, NoPickup. */
	static final int PENDING = 2, ACCEPTED = 3, PICKED_UP = 4, COMPLETED = 5, CANCELLED = 7;

	static Map<String, Object> create(Req r) {
		Customer me = r.me;
		Map<String, Object> p = r.param("parameters"), trip = Json.obj(p, "Trip"), when = Json.obj(p, "When"), account = Json.obj(p, "Account");
		if (StubServer.refuseBookings) return r.fail(3, "Sorry, no taxis are available right now. Please try again later.");
		Map<String, Object> pickup = location(Json.obj(trip, "Pickup"), 1, me), destination = location(Json.obj(trip, "Destination"), 2, me);
		if (pickup == null || coordOf(pickup) == null) return r.fail(9, "The pickup address could not be found");
		Map<String, Object>[] vehicle = StubData.fleetAndCarType((int) Json.num(Json.obj(p, "Fleet"), "Id", 0), (int) Json.num(Json.obj(p, "CarType"), "Id", 0));
		if (vehicle == null) return r.fail(9, "The chosen vehicle is not available");
		long now = System.currentTimeMillis();
		Date time = Json.bool(when, "NextAvailable", false) || when == null ? null : Json.date(when.get("Time"));
		long scheduled = time == null ? now : time.getTime();
		if (scheduled < now - 600000) return r.fail(9, "The pickup time has already passed");
		boolean byCard = Json.bool(p, "PayByCreditCard", false), byAccount = Json.bool(p, "PayByAccount", false);
		if (byAccount) {
			StubData.Account a = StubData.ACCOUNTS.get(Json.str(account, "AccountNumber"));
			Object[] error = checkAccount(Json.str(account, "AccountNumber"), Json.str(account, "Password"), null, null);
			if (error == null && a.orderNumberRequired && Json.str(account, "OrderNumber").isEmpty()) error = new Object[] {9, "This account needs an order number"};
			if (error == null && a.costCentreRequired && Json.num(account, "CostCentreId", -1) <= 0 && Json.str(account, "CostCentreName").isEmpty())
				error = new Object[] {9, "This account needs a cost centre"};
			if (error != null) return r.fail((Integer) error[0], (String) error[1]);
		}
		if (byCard && (me.card == null || !me.card.rcci.equals(Json.str(p, "RegisteredCreditCardId"))))
			return r.fail(3, "Please register a card before paying by card");
		String code = Json.str(p, "PromoCode").trim().toUpperCase();
		Object[] promo = code.isEmpty() ? null : StubServer.promoCode(code);
		if (!code.isEmpty() && (promo == null || me.usedPromoCodes.contains(code))) return r.fail(9, "The promo code " + code + " is not valid");
		Booking b = new Booking(++StubServer.nextBookingId, me, scheduled);
		b.pickup = coordOf(pickup);
		b.destination = destination == null ? null : coordOf(destination);
		double[] fare = fare(b.pickup, b.destination, (int) Json.num(vehicle[1], "Id", 0));
		b.price = fare == null ? 0 : fare[0];
		if (promo != null) {
			b.price = Math.max(0, round(b.price - (Double) promo[2] - b.price * (Double) promo[3] / 100));
			me.usedPromoCodes.add(code);
		}
		List<Object> locations = new ArrayList<Object>();
		locations.add(pickup);
		if (destination != null) locations.add(destination);
		int offset = (int) Json.num(p, "DeviceUTCOffset", 0), method = (int) Json.num(p, "CreationMethod", 0);
		b.data.putAll(map("BookingId", b.id, "Created", new Date(now), "Scheduled", new Date(scheduled), "BookingTimeCityUTCOffset", offset,
			"ScheduleTimeCityUTCOffset", offset, "CreationMethod", method, "EOA", Json.bool(p, "EOA", false), "PayByCreditCard", byCard,
			"PayByAccount", byAccount, "PaymentType", byCard ? 3 : byAccount ? 2 : 1, "Fleet", vehicle[0], "CarType", vehicle[1], "Locations", locations,
			"TipInfo", Json.obj(p, "TipInfo"), "CallOnApproachNumber", Json.str(p, "CallOnApproachNumber"), "SecurityCode",
			String.format(Locale.US, "%04d", b.id * 7919 % 10000), "PromoCode", code, "Price", b.price, "DriverContactNumber", ""));
		b.status(PENDING, "Looking for a taxi");
		if (byAccount) {
			Map<String, Object> shown = new LinkedHashMap<String, Object>(account);
			shown.remove("Password");
			shown.remove("UserPassword");
			b.data.put("Account", shown);
		}
		if (p.get("CreatedCoordinate") != null) b.data.put("CreatedCoordinate", p.get("CreatedCoordinate"));
		me.bookings.add(b);
		return r.ok(map("Booking", b.data, "Question", ""));
	}

	/** The location as the booking keeps it: favourites and quick locations by id, addresses geocoded; null when unknown. */
	private static Map<String, Object> location(Map<String, Object> in, int locationType, Customer me) {
		int kind = (int) Json.num(in, "AddrType", -1);
		String key = kind < 0 || kind > 3 ? null : new String[] {"FavPt", "QLoc", "DirAddr", "Place"}[kind];
		Map<String, Object> details = key == null ? null : Json.obj(in, key);
		int id = (int) Json.num(details, "Id", 0);
		if (kind == 0) details = me.favourite(id);
		if (kind == 1) details = StubData.quickById(id);
		if (kind == 2 && details != null && StubData.coordOf(details) == null) details = StubData.forward(details);
		if (details == null) return null;
		Map<String, Object> out = map("LocType", locationType, "AddrType", kind, key, details);
		if (in.get("Remark") != null) out.put("Remark", in.get("Remark"));
		return out;
	}

	private static double[] coordOf(Map<String, Object> location) {
		for (String key : new String[] {"FavPt", "QLoc", "Place"})
			if (location.containsKey(key)) return StubData.coordOf(Json.obj(Json.obj(location, key), "Addr"));
		return StubData.coordOf(Json.obj(location, "DirAddr"));
	}

	/** Fare including and excluding tolls: $2.50 flag fall and $1.75 a road kilometre, times the car type's rate, plus the E-470 toll to the airport. */
	static double[] fare(double[] from, double[] to, int carTypeId) {
		if (from == null || to == null) return null;
		double km = StubData.distance(from[0], from[1], to[0], to[1]) * 1.2 / 1000;
		Double rate = StubData.CAR_TYPE_RATES.get(carTypeId);
		double excluding = round((2.50 + 1.75 * km) * (rate == null ? 1 : rate));
		double[] a = StubData.AIRPORT;
		boolean toll = km > 10 && (StubData.distance(a[0], a[1], from[0], from[1]) < 3000 || StubData.distance(a[0], a[1], to[0], to[1]) < 3000);
		return new double[] {round(excluding + (toll ? 4.50 : 0)), excluding};
	}

	private static double round(double dollars) {
		return Math.round(dollars * 100) / 100.0;
	}

	static Map<String, Object> fareEstimate(Req r) {
		Map<String, Object> p = r.param("parameters"), trip = Json.obj(p, "Trip");
		Map<String, Object> from = location(Json.obj(trip, "Pickup"), 1, r.me), to = location(Json.obj(trip, "Destination"), 2, r.me);
		double[] fare = from == null || to == null ? null : fare(coordOf(from), coordOf(to), (int) Json.num(Json.obj(p, "CarType"), "Id", 0));
		return fare == null ? r.fail(9, "A fare estimate needs a pickup and a destination") : r.ok(map("IncTolls", fare[0], "ExcTolls", fare[1]));
	}

	static Map<String, Object> cancel(Req r) {
		Booking b = r.me.booking((long) Json.num(r.p, "bookingId", 0));
		if (b == null) return r.fail(3, "This booking was not found");
		if (b.status != PENDING && b.status != ACCEPTED) return r.fail(3, "This booking can no longer be cancelled");
		b.data.remove("Taxi");
		b.status(CANCELLED, "Cancelled");
		return r.ok(b.data);
	}

	static Map<String, Object> history(Req r) {
		long from = (long) Json.num(r.p, "fromBookingId", 0), to = (long) Json.num(r.p, "toBookingId", -1);
		List<Object> out = new ArrayList<Object>();
		for (int k = r.me.bookings.size() - 1; k >= 0; k--) {
			Booking b = r.me.bookings.get(k);
			if (b.id >= from && (to <= 0 || b.id <= to)) out.add(b.data);
		}
		return r.ok(out);
	}

	/** Each poll moves each active booking one step: accepted far off, approaching, picked up, completed. */
	static Map<String, Object> statusUpdate(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Object id : Json.list(r.param("parameters"), "BookingIds")) {
			Booking b = id instanceof Number ? r.me.booking(((Number) id).longValue()) : null;
			if (b == null) continue;
			advance(b);
			out.add(b.data);
		}
		return r.ok(out);
	}

	private static void advance(Booking b) {
		long now = System.currentTimeMillis();
		// A booking for more than an hour ahead waits for its time; only active bookings move.
		if (b.status == PENDING && b.scheduled > now + 3600000 || b.status != PENDING && b.status != ACCEPTED && b.status != PICKED_UP) return;
		String car = String.valueOf(200 + b.id % 100);
		b.step++;
		double[] at = b.step == 3 || b.step > 3 && b.destination == null ? b.pickup : b.step > 3 ? b.destination
			: new double[] {b.pickup[0] + (b.step == 1 ? 2000 : 250) / 111320.0, b.pickup[1]};
		Map<String, Object> position = StubData.coord(at[0], at[1]);
		b.data.put("Taxi", map("CarNumber", car, "Coordinate", position, "LastContactTime", new Date(now)));
		b.data.put("DriverContactNumber", "303-555-01" + car.substring(1));
		if (b.step == 1) b.status(ACCEPTED, "Taxi " + car + " has accepted your booking");
		else if (b.step == 2) b.status(ACCEPTED, "Taxi " + car + " is approaching");
		else if (b.step == 3) b.status(PICKED_UP, "Picked up by taxi " + car);
		else b.status(COMPLETED, "Trip completed");
	}

	/** A rating with BookingId -1 rates the customer's last completed trip. */
	static Map<String, Object> rateTrip(Req r) {
		Map<String, Object> p = r.param("parameters");
		long id = (long) Json.num(p, "BookingId", -1);
		int rating = (int) Json.num(p, "Rating", 0);
		Booking b = null;
		for (Booking x : r.me.bookings) if (x.status == COMPLETED && (id == -1 ? b == null || x.id > b.id : x.id == id)) b = x;
		if (b == null || rating < 1 || rating > 5) {
			Map<String, Object> f = r.fail(b == null ? 3 : 9, b == null ? "There is no completed trip to rate" : "Please give the trip one to five stars");
			f.put("Data", false);
			return f;
		}
		b.rating = map("BookingId", b.id, "Rating", rating, "Comments", Json.str(p, "Comments"));
		r.me.lastTripRating = b.rating;
		return r.ok(true);
	}

	static Map<String, Object> rateApp(Req r) {
		Map<String, Object> p = r.param("parameters");
		r.me.lastAppRating = map("Rating", (int) Json.num(p, "Rating", 0), "Comments", Json.str(p, "Comments"));
		return r.ok(true);
	}

	static Map<String, Object> promoCodes(Req r) {
		List<Object> codes = new ArrayList<Object>();
		for (Object[] c : StubData.PROMO_CODES)
			if (!r.me.usedPromoCodes.contains(c[0])) codes.add(map("PromotionCode", c[0], "ExpiryDate", StubData.PROMO_EXPIRY, "ExpiryDateCityUTCOffset", -25200, "ID", c[1]));
		return StubServer.stamped(r, "promo-" + r.me.usedPromoCodes.size(), codes);
	}

	/** Payback credit is 5% of the fares of completed trips. */
	static Map<String, Object> paybackCredit(Req r) {
		double total = 0;
		int trips = 0;
		for (Booking b : r.me.bookings) if (b.status == COMPLETED) { total += b.price; trips++; }
		return r.ok(map("CreditStatus", map("InSync", 2, "Data", String.format(Locale.US, "You have $%.2f payback credit from %d completed trip%s.",
			total * 0.05, trips, trips == 1 ? "" : "s"))));
	}

	/** Cabs within 10 km, nearest first, with their arrival time in minutes at 30 km/h. */
	static Map<String, Object> taxisNear(Req r) {
		Map<String, Object> at = r.param("location");
		TreeMap<Double, Object> near = new TreeMap<Double, Object>();
		for (Object[] cab : StubData.CABS) {
			double d = StubData.distance(Json.num(at, "Lat", 0), Json.num(at, "Lng", 0), (Double) cab[1], (Double) cab[2]);
			if (d < 10000) near.put(d, map("VehicleNumber", cab[0], "EstimatedArrivalTime", Math.max(1, (int) Math.round(d / 500)),
				"Coordinate", StubData.coord((Double) cab[1], (Double) cab[2])));
		}
		return r.ok(new ArrayList<Object>(near.values()));
	}

	/** Result code and message when an account, its PIN or its user does not check out; null when it does. */
	private static Object[] checkAccount(String number, String pin, String userNumber, String userPin) {
		StubData.Account a = StubData.ACCOUNTS.get(number.trim());
		if (a == null) return new Object[] {11, "The account number " + number + " is not known"};
		if (a.suspended) return new Object[] {11, "The account " + number + " is suspended"};
		if (!a.pin.equals(pin)) return new Object[] {12, "The account PIN is incorrect"};
		if (userNumber == null || a.users.isEmpty()) return null;
		String[] user = a.users.get(userNumber.trim());
		if (user == null) return new Object[] {13, "The user number is not known"};
		return user[0].equals(userPin) ? null : new Object[] {14, "The user PIN is incorrect"};
	}

	static Map<String, Object> requiredDetails(Req r) {
		StubData.Account a = StubData.ACCOUNTS.get(Json.str(r.p, "accountNumber").trim());
		if (a == null) return r.fail(11, "The account number " + Json.str(r.p, "accountNumber") + " is not known");
		return r.ok(map("AccountPinRequired", true, "UserNumberRequired", !a.users.isEmpty(), "UserPinRequired", !a.users.isEmpty(), "Active", !a.suspended,
			"Suspended", a.suspended, "OrderNumberRequired", a.orderNumberRequired, "CostCentreRequired", a.costCentreRequired, "AllowFreeFormCostCentre", a.freeForm));
	}

	static Map<String, Object> authenticateAccount(Req r) {
		String number = Json.str(r.p, "accountNumber"), user = Json.str(r.p, "userNumber");
		Object[] error = checkAccount(number, Json.str(r.p, "accountPassword"), user, Json.str(r.p, "userPassword"));
		if (error != null) return r.fail((Integer) error[0], (String) error[1]);
		StubData.Account a = StubData.ACCOUNTS.get(number.trim());
		return r.ok(map("AccountNumber", a.number, "UserName", a.users.containsKey(user.trim()) ? a.users.get(user.trim())[1] : a.name));
	}

	static Map<String, Object> costCentres(Req r) {
		StubData.Account a = StubData.ACCOUNTS.get(Json.str(r.p, "accountNumber").trim());
		return a == null ? r.fail(11, "The account number " + Json.str(r.p, "accountNumber") + " is not known") : r.ok(a.costCentres);
	}

	static Map<String, Object> advancedAccountInfo(Req r) {
		Map<String, Object> p = r.param("parameters");
		Object[] error = checkAccount(Json.str(p, "AccountNumber"), Json.str(p, "AccountPin"), Json.str(p, "UserNumber"), Json.str(p, "UserPin"));
		if (error != null) return r.fail((Integer) error[0], (String) error[1]);
		StubData.Account a = StubData.ACCOUNTS.get(Json.str(p, "AccountNumber").trim());
		return r.ok(map("CostCentres", a.costCentres, "FixedRuns", a.fixedRuns));
	}

	/** Saves the customer's business account; a request without an account number removes it. */
	static Map<String, Object> changeAccount(Req r) {
		Map<String, Object> d = r.param("details");
		String number = Json.str(d, "AccountNumber").trim();
		if (number.isEmpty()) {
			r.me.account = null;
			return r.ok(map("Customer", StubServer.customerJson(r.me, true), "Message", "Your account has been removed"));
		}
		Object[] error = checkAccount(number, Json.str(d, "AccountPin"), Json.str(d, "UserNumber"), Json.str(d, "UserPin"));
		StubData.Account a = StubData.ACCOUNTS.get(number);
		if (error == null && a.costCentreRequired && Json.num(d, "CostCentreId", 0) <= 0 && Json.str(d, "CostCentreName").trim().isEmpty())
			error = new Object[] {9, "This account needs a cost centre"};
		if (error != null) return r.fail((Integer) error[0], (String) error[1]);
		r.me.account = map("AccountNumber", number, "UserNumber", Json.str(d, "UserNumber"), "AccountPin", Json.str(d, "AccountPin"),
			"UserPin", Json.str(d, "UserPin"), "CostCentreId", (int) Json.num(d, "CostCentreId", 0), "CostCentreName", Json.str(d, "CostCentreName"),
			"OrderNumberRequired", a.orderNumberRequired, "AllowFreeFormCostCentre", a.freeForm);
		return r.ok(map("Customer", StubServer.customerJson(r.me, true), "Message", "Your account details have been saved"));
	}
}
