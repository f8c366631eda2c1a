// Stand-in for the taxi company's booking server and its card payment gateway: one in-memory HTTP server on
// 127.0.0.1:8765 that answers the app's web service calls at /TaxiBooker/{Service}.asmx/{Method}Terse (JSON,
// reply wrapped in "d") and the gateway's SOAP calls at /PaymentGateway/. Tests start and stop it in their JVM
// and look into its state through the public members below.
package com.obdezo.taxibooker.stubserver;

import static com.obdezo.taxibooker.stubserver.Json.map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StubServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 8765;
	public static final String PATH = "TaxiBooker";
	public static final String GATEWAY_URL = "http://" + HOST + ":" + PORT + "/PaymentGateway/CreditCardService.svc";
	static final String COMPANY = "Demo Cab Company";

	/** Set to refuse every CreateBookingEx as no taxi being available. */
	public static volatile boolean refuseBookings;
	/** How many addresses the app has had geocoded (AddressToLatLongEx). */
	public static volatile int forwardGeocodes;
	/** How many times the app has asked for the taxis near a point (GetTaxisNearLocation). */
	public static volatile int nearbyTaxiSearches;
	/** Set to hand out the payment gateway in GetConfiguration and to enable card bookings and card scanning (a scanner token) in Login's settings. */
	public static volatile boolean cardBookings;

	public static final class Customer {
		public final int id;
		public String email, password, firstName = "", lastName = "", contactNumber = "";
		public int fleetId = 1, carTypeId = 1, paymentTypeId = 1, passwordEmails;
		public boolean emailOnApproach, smsOnApproach, soundOnApproach = true, soundOnAccept = true;
		/** The business account saved with ChangeAccountDetails, as GetAccountDetails hands it out; null when none. */
		public Map<String, Object> account;
		public Card card;
		public final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
		public final List<Booking> bookings = new ArrayList<Booking>();
		public final Set<String> usedPromoCodes = new HashSet<String>();
		public Map<String, Object> lastTripRating, lastAppRating;
		int favouritesVersion, nextFavouriteId = 1;

		Customer(int id, String email, String password) {
			this.id = id;
			this.email = email;
			this.password = password;
		}

		public String creditCardCustomerId() {
			return "CC" + (1000 + id);
		}

		Map<String, Object> favourite(int favouriteId) {
			for (Map<String, Object> f : favourites) if (Json.num(f, "Id", 0) == favouriteId) return f;
			return null;
		}

		public Booking booking(long bookingId) {
			for (Booking b : bookings) if (b.id == bookingId) return b;
			return null;
		}
	}

	/** A card the gateway registered (CreateRCCI); the customer holds it once ChangeRegisteredCreditCard names it. */
	public static final class Card {
		public String rcci, email, nameOnCard, truncatedPan, expiryMonth, expiryYear, cardType;
	}

	public static final class Booking {
		public final long id;
		public final Customer customer;
		/** The booking as the app receives it; Status follows BookingStatusEnum's order (2 Pending ... 7 Cancelled). */
		public final Map<String, Object> data = new LinkedHashMap<String, Object>();
		public int status;
		public double price;
		public Map<String, Object> rating;
		final long scheduled;
		double[] pickup, destination;
		int step;

		Booking(long id, Customer customer, long scheduled) {
			this.id = id;
			this.customer = customer;
			this.scheduled = scheduled;
		}

		void status(int value, String detail) {
			status = value;
			data.put("Status", value);
			data.put("StatusDetail", detail);
		}
	}

	static final class Req {
		final Map<String, Object> p;
		Customer me;
		String token = "";

		Req(Map<String, Object> p) {
			this.p = p;
		}

		Map<String, Object> param(String key) {
			return Json.obj(p, key);
		}

		Map<String, Object> ok(Object data) {
			return map("Rslt", 1, "ErrMsg", "", "SToken", token, "Data", data);
		}

		/** Result codes as JSONResponse.APIResultCode.getIndex() gives them; Data still carries the message. */
		Map<String, Object> fail(int result, String message) {
			return map("Rslt", result, "ErrMsg", message, "SToken", token, "Data", map("Message", message));
		}
	}

	static final Map<String, Customer> CUSTOMERS = new LinkedHashMap<String, Customer>();
	static final Map<String, Customer> SESSIONS = new HashMap<String, Customer>();
	static final Map<String, Card> CARDS = new HashMap<String, Card>();
	static int nextCustomerId, nextBookingId;
	private static HttpServer server;
	private static final List<String> OPEN = Arrays.asList("AuthenticationWebService.Login", "AuthenticationWebService.RegisterCustomerEx",
		"AuthenticationWebService.GetConfiguration", "AuthenticationWebService.SendForgottenPasswordEmail", "AuthenticationWebService.OpenAuthLogin");
	private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	/** Starts listening with fresh state; does nothing while already running. */
	public static synchronized void start() {
		if (server != null) return;
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		};
		server.createContext("/" + PATH + "/", handler);
		server.createContext("/PaymentGateway/", handler);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public static synchronized void reset() {
		CUSTOMERS.clear();
		SESSIONS.clear();
		CARDS.clear();
		nextCustomerId = 0;
		nextBookingId = 5000;
		refuseBookings = false;
		cardBookings = false;
		forwardGeocodes = 0;
	}

	public static synchronized Customer customer(String email) {
		return CUSTOMERS.get(email.trim().toLowerCase());
	}

	public static synchronized Booking booking(long id) {
		for (Customer c : CUSTOMERS.values()) if (c.booking(id) != null) return c.booking(id);
		return null;
	}

	/** A customer as registration leaves one, for tests that start logged out with an account. */
	public static synchronized Customer addCustomer(String email, String password, String firstName, String lastName) {
		Customer c = new Customer(++nextCustomerId, email, password);
		c.firstName = firstName;
		c.lastName = lastName;
		c.contactNumber = "3035550100";
		CUSTOMERS.put(email.toLowerCase(), c);
		return c;
	}

	/** A favourite the customer saved earlier, at one of the stand-in's places. */
	public static synchronized void addFavourite(String email, String name, int placeId) {
		Customer c = customer(email);
		c.favourites.add(map("Id", c.nextFavouriteId++, "Name", name, "Addr", StubData.forward(map("Place", map("Id", placeId)))));
		c.favouritesVersion++;
	}

	/**
	 * A booking the customer made earlier (on another phone), as CreateBookingEx makes one: from the first quick
	 * location to the first quick destination, minutesAhead (0 or more) from now, then left in the given status (Dispatch's codes).
	 */
	public static synchronized Booking addBooking(String email, int minutesAhead, int status) {
		Req r = new Req(map("parameters", map("Trip", map("Pickup", map("AddrType", 1, "QLoc", map("Id", 101)), "Destination",
			map("AddrType", 1, "QLoc", map("Id", 201))), "Fleet", map("Id", 1), "CarType", map("Id", 1), "When",
			map("Time", "/Date(" + (System.currentTimeMillis() + minutesAhead * 60000L) + ")/"))));
		r.me = customer(email);
		Dispatch.create(r);
		Booking b = r.me.bookings.get(r.me.bookings.size() - 1);
		b.status(status, status == Dispatch.COMPLETED ? "Trip completed" : status == Dispatch.CANCELLED ? "Cancelled" : "Looking for a taxi");
		return b;
	}

	/** Makes every session token stale, as a server restart would. */
	public static synchronized void expireSessions() {
		SESSIONS.clear();
	}

	/** Whether the customer holds a session token that the server accepts. */
	public static synchronized boolean hasSession(String email) {
		return SESSIONS.containsValue(customer(email));
	}

	private static void serve(HttpExchange x) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8", out;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream in = x.getRequestBody();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
			String body = new String(buffer.toByteArray(), StandardCharsets.UTF_8), path = x.getRequestURI().getPath();
			if (path.startsWith("/PaymentGateway/")) {
				String[] reply;
				synchronized (StubServer.class) {
					reply = Gateway.handle(body);
				}
				code = reply[0] == null ? 200 : 500;
				type = "text/xml; charset=utf-8";
				out = reply[1];
			} else {
				String[] parts = path.substring(PATH.length() + 2).split("/");
				Map<String, Object> d = null;
				if (parts.length == 2 && parts[0].endsWith(".asmx") && parts[1].endsWith("Terse")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> p = body.trim().isEmpty() ? new LinkedHashMap<String, Object>() : (Map<String, Object>) Json.parse(body);
					synchronized (StubServer.class) {
						d = call(parts[0].substring(0, parts[0].length() - 5) + "." + parts[1].substring(0, parts[1].length() - 5), new Req(p));
					}
				}
				if (d == null) {
					code = 404;
					type = "text/plain; charset=utf-8";
					out = "No such web method: " + path;
				} else out = Json.write(map("d", d));
			}
		} catch (Exception e) {
			code = 500;
			type = "text/plain; charset=utf-8";
			out = e.toString();
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, bytes.length);
		OutputStream os = x.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** Answers one web method; null when there is no such method. */
	private static Map<String, Object> call(String method, Req r) {
		if (!OPEN.contains(method)) {
			r.me = SESSIONS.get(Json.str(r.p, "SToken"));
			if (r.me == null) return r.fail(2, "Your session has expired, please log in again");
			r.token = Json.str(r.p, "SToken");
		}
		switch (method) {
			case "AuthenticationWebService.Login": return login(r, Json.str(r.p, "username"), Json.str(r.p, "password"));
			case "AuthenticationWebService.OpenAuthLogin": return login(r, Json.str(r.param("loginParameters"), "Username"), null);
			case "AuthenticationWebService.Logout": SESSIONS.remove(r.token); r.token = ""; return r.ok(null);
			case "AuthenticationWebService.CheckSessionToken": return r.ok(null);
			case "AuthenticationWebService.RegisterCustomerEx": return register(r);
			case "AuthenticationWebService.ChangeCustomerDetails": return changeDetails(r);
			case "AuthenticationWebService.ChangePassword": return changePassword(r);
			case "AuthenticationWebService.ChangeRegisteredCreditCard": return changeCard(r);
			case "AuthenticationWebService.GetConfiguration": return configuration(r);
			case "AuthenticationWebService.SendForgottenPasswordEmail": return forgottenPassword(r);
			case "AuthenticationWebService.ChangeCustomerDefaults": return changeDefaults(r);
			case "AuthenticationWebService.GetAccountDetails": return r.ok(r.me.account);
			case "AuthenticationWebService.GetAccountRequiredDetails": return Dispatch.requiredDetails(r);
			case "AuthenticationWebService.ChangeAccountDetails": return Dispatch.changeAccount(r);
			case "AuthenticationWebService.GetAdvancedAccountInfo": return Dispatch.advancedAccountInfo(r);
			case "BookingWebService.CreateBookingEx": return Dispatch.create(r);
			case "BookingWebService.CancelBooking": return Dispatch.cancel(r);
			case "BookingWebService.GetBookingHistoryEx": return Dispatch.history(r);
			case "BookingWebService.GetBookingStatusUpdateNew": return Dispatch.statusUpdate(r);
			case "BookingWebService.GetFareEstimate": return Dispatch.fareEstimate(r);
			case "BookingWebService.GetCostCentreForAccount": return Dispatch.costCentres(r);
			case "BookingWebService.AuthenticateAccount": return Dispatch.authenticateAccount(r);
			case "BookingWebService.CreateTripRating": return Dispatch.rateTrip(r);
			case "CustomerWebService.CreateAppRating": return Dispatch.rateApp(r);
			case "CustomerWebService.GetActivePromocodes": return Dispatch.promoCodes(r);
			case "CustomerWebService.GetPaybackCreditStatus": return Dispatch.paybackCredit(r);
			case "CustomerWebService.GetPromotionCampaignDetails": return stamped(r, StubData.STAMP, map("PromotionAdsEnabled", true,
				"PromotionCampaignHeading", "Airport trips for less", "PromotionCampaignBody", "Use the code AIRPORT10 for 10% off your next ride to the airport.",
				"PromotionCampaignURL", "http://" + HOST + ":" + PORT + "/" + PATH + "/promotions"));
			case "CustomerWebService.GetFavourites":
			case "CustomerWebService.AddFavourite":
			case "CustomerWebService.EditFavourite":
			case "CustomerWebService.DeleteFavourite": return favourites(r, method.substring(method.indexOf('.') + 1));
			case "CustomerWebService.GetFleets": return stamped(r, StubData.STAMP, StubData.FLEETS);
			case "CustomerWebService.GetQuickLocations": return stamped(r, StubData.STAMP, StubData.quick(false));
			case "CustomerWebService.GetQuickDestinations": return stamped(r, StubData.STAMP, StubData.quick(true));
			case "CustomerWebService.GetRemarks": return stamped(r, StubData.STAMP, StubData.remarks());
			case "CustomerWebService.GetTipsInfo": return stamped(r, StubData.STAMP, StubData.tips());
			case "GeocodeWebService.GetSuburbs": return stamped(r, StubData.STAMP, StubData.suburbs());
			case "GeocodeWebService.GetPlacesByName": return r.ok(StubData.places(Json.str(r.p, "namePortion")));
			case "GeocodeWebService.GetStreets": {
				Map<String, Object> p = r.param("parameters");
				return r.ok(StubData.streets((int) Json.num(Json.obj(p, "Suburb"), "Id", 0), Json.str(p, "NamePortion"), Json.str(p, "PostCode"),
					(int) Json.num(p, "StreetNumber", 0)));
			}
			case "GeocodeWebService.LatLongToAddress": {
				Map<String, Object> a = StubData.reverse(Json.num(r.p, "latitude", 0), Json.num(r.p, "longitude", 0));
				return a == null ? r.fail(3, "No street address was found near this point") : r.ok(a);
			}
			case "GeocodeWebService.AddressToLatLongEx": {
				forwardGeocodes++;
				Map<String, Object> a = StubData.forward(r.param("address"));
				return a == null ? r.fail(3, "The address could not be found") : r.ok(a);
			}
			case "GeocodeWebService.GetTaxisNearLocation": nearbyTaxiSearches++; return Dispatch.taxisNear(r);
			default: return null;
		}
	}

	/** A data-stamped answer: in sync when the client sent the current stamp, else the stamp and the data. */
	static Map<String, Object> stamped(Req r, String stamp, Object data) {
		return r.ok(stamp.equals(Json.str(r.p, "dataStamp")) ? map("InSync", 1, "dataStamp", stamp) : map("InSync", 2, "dataStamp", stamp, "Data", data));
	}

	/** A data-stamped field of GetConfiguration, which reads its stamp as "DataStamp". */
	private static Map<String, Object> field(String clientStamp, String stamp, Object data) {
		return stamp.equals(clientStamp) ? map("InSync", 1, "DataStamp", stamp) : map("InSync", 2, "DataStamp", stamp, "Data", data);
	}

	static Object[] promoCode(String code) {
		for (Object[] c : StubData.PROMO_CODES) if (c[0].equals(code.toUpperCase())) return c;
		return null;
	}

	/** The customer as Login, RegisterCustomerEx and the change calls hand it out; ChangeAccountDetails wants the phone as a number. */
	static Map<String, Object> customerJson(Customer c, boolean numericPhone) {
		Map<String, Object> a = c.account;
		String digits = c.contactNumber.replaceAll("\\D", "");
		Object phone = !numericPhone ? c.contactNumber : digits.isEmpty() ? 0L : Long.parseLong(digits.substring(0, Math.min(18, digits.length())));
		return map("Id", c.id, "FirstName", c.firstName, "LastName", c.lastName, "Email", c.email, "ContactNumber", phone, "FleetId", c.fleetId,
			"CarTypeId", c.carTypeId, "PaymentTypeId", c.paymentTypeId, "EmailOnApproach", c.emailOnApproach, "SMSOnApproach", c.smsOnApproach,
			"SoundOnApproach", c.soundOnApproach, "SoundOnAccept", c.soundOnAccept, "AccountAvailable", a != null,
			"OrderReferenceNumberRequired", Json.bool(a, "OrderNumberRequired", false), "AllowFreeFormCostCentre", Json.bool(a, "AllowFreeFormCostCentre", false),
			"AllowFreeFormRemarks", true, "IsOpenAuthCustomer", false, "DisplayQuickLocationDeletedMessage", false, "DisplayCarTypeDeletedMessage", false,
			"VerificationText", "", "CreditCardCustomerId", c.creditCardCustomerId(), "RegisteredCreditCardId", c.card == null ? "" : c.card.rcci);
	}

	private static Map<String, Object> login(Req r, String email, String password) {
		Customer c = CUSTOMERS.get(email.trim().toLowerCase());
		if (c == null || password != null && !c.password.equals(password))
			return r.fail(password == null ? 16 : 4, "The email or password is incorrect");
		// A log-in leaves the customer's other sessions valid: at each start the app checks its saved token while it logs in
		// with the saved account, and its calls that carry the checked token follow the log-in.
		r.me = c;
		r.token = UUID.randomUUID().toString();
		SESSIONS.put(r.token, c);
		String link = "http://" + HOST + ":" + PORT + "/" + PATH + "/app";
		return r.ok(map("Customer", customerJson(c, false), "TaxiCompany", map("CompanyName", COMPANY, "TelopContactNumber", "303-555-0100"),
			"ShareAppDetails", map("AppLink", link, "EmailText", "I book my taxis with the " + COMPANY + " app: " + link,
				"SMSText", "Book a taxi with " + COMPANY + ": " + link, "FaceBookText", "Booking taxis the easy way with " + COMPANY + ".",
				"TwitterText", "Booking taxis with " + COMPANY + " " + link),
			"RemoteSettings", map("BackgroundStatusUpdateInterval", 60, "ForegroundStatusUpdateInterval", 15, "BookingDestinationOptional", true,
				"CallDriverEnabled", true, "CallOnApproachEnabled", true, "CCPaymentGatewayEnabled", cardBookings, "ShowCreditCardCondition", cardBookings,
				"CityCentreLatitude", StubData.CITY_CENTRE[0], "CityCentreLongitude", StubData.CITY_CENTRE[1], "ConsiderAsFutureBookingSeconds", 3600,
				"ConsiderAsPastBookingSeconds", 3600, "DefaultNearestCarEstimatedArrivalTime", 15, "EmailOnApproachEnabled", true, "EstimateFareEnabled", true,
				"HouseNameEnabled", true, "iHailIdealAccuracy", 20, "iHailRequiredAccuracy", 200, "InterStateHighwayLookupEnabled", false,
				"MetresMovedFromPickupBeforePromptCancel", 500, "MetresMovedFromPickupBeforeAutoCancel", 2000, "MetresToShowOnApproach", 500,
				"PreAuthoriseCreditCard", false, "PromotionCodesEnabled", true, "ShowPostCode", true, "ShowAccountBookingOption", true,
				"ShowPlaceLookupOption", true, "ShowStreetLookupOption", true, "ShowTipOption", true, "SMSOnApproachEnabled", true, "StatusToastShowTime", 10,
				"TextDriverEnabled", true, "CardIOAppToken", cardBookings ? "stub-scanner-token" : "", "FullDestinationRequired", false, "FacebookSharingEnabled", true,
				"MeterMovedFromLastNearestVehiclesSearchBeforeUpdate", 500, "NearestVehiclesUpdateInterval", 15)));
	}

	private static Map<String, Object> register(Req r) {
		Map<String, Object> d = r.param("details"), pw = r.param("password");
		String email = Json.str(d, "Email").trim(), password = Json.str(pw, "NewPassword");
		if (!email.matches(EMAIL)) return r.fail(9, "Please enter a valid email address");
		if (password.isEmpty() || !password.equals(Json.str(pw, "ConfirmPassword"))) return r.fail(9, "The passwords do not match");
		if (CUSTOMERS.containsKey(email.toLowerCase())) return r.fail(6, "The email " + email + " is already registered");
		Customer c = new Customer(++nextCustomerId, email, password);
		c.firstName = Json.str(d, "FirstName");
		c.lastName = Json.str(d, "LastName");
		c.contactNumber = Json.str(d, "ContactNumber");
		CUSTOMERS.put(email.toLowerCase(), c);
		String code = Json.str(r.param("promoCodeParameters"), "PromoCode").trim();
		String promo = code.isEmpty() ? "" : "The promo code " + code + (promoCode(code) == null ? " is not valid" : " can be used on your bookings");
		return r.ok(map("Customer", customerJson(c, false), "Message", "Welcome " + c.firstName + ", your account is ready", "PromocodeMessage", promo));
	}

	private static Map<String, Object> changeDetails(Req r) {
		Map<String, Object> d = r.param("details");
		String email = Json.str(d, "Email").trim();
		Customer other = CUSTOMERS.get(email.toLowerCase());
		if (!email.matches(EMAIL)) return r.fail(9, "Please enter a valid email address");
		if (other != null && other != r.me) return r.fail(6, "The email " + email + " is already registered");
		CUSTOMERS.remove(r.me.email.toLowerCase());
		r.me.email = email;
		CUSTOMERS.put(email.toLowerCase(), r.me);
		r.me.firstName = Json.str(d, "FirstName");
		r.me.lastName = Json.str(d, "LastName");
		r.me.contactNumber = Json.str(d, "ContactNumber");
		return r.ok(map("Customer", customerJson(r.me, false), "Message", "Your details have been saved"));
	}

	private static Map<String, Object> changePassword(Req r) {
		Map<String, Object> pw = r.param("password");
		String password = Json.str(pw, "NewPassword");
		if (!r.me.password.equals(Json.str(pw, "OldPassword"))) return r.fail(4, "The old password is incorrect");
		if (password.isEmpty() || !password.equals(Json.str(pw, "ConfirmPassword"))) return r.fail(9, "The new passwords do not match");
		r.me.password = password;
		return r.ok(map("Message", "Your password has been changed"));
	}

	private static Map<String, Object> changeCard(Req r) {
		Map<String, Object> d = r.param("details");
		String message = "Your card has been removed";
		if (Json.bool(d, "ClearCardDetails", false)) r.me.card = null;
		else {
			Card card = CARDS.get(Json.str(d, "RegisteredCreditCardId"));
			if (card == null || !card.email.equalsIgnoreCase(r.me.email)) return r.fail(3, "This card was not registered with the payment gateway");
			r.me.card = card;
			message = "Your card " + card.truncatedPan + " is registered";
		}
		return r.ok(map("Customer", customerJson(r.me, false), "Message", message));
	}

	private static Map<String, Object> configuration(Req r) {
		Map<String, Object> p = r.param("parameters");
		Map<String, Object> data = map("Disclaimer", field(Json.str(p, "DisclaimerDataStamp"), "1", "Bookings made through this app are passed to "
			+ COMPANY + ". Arrival times are estimates and depend on traffic."), "TermsAndConditions", field(Json.str(p, "TermsAndConditionsDataStamp"),
			"1", "By booking you agree to pay the metered fare. Cancel before the taxi arrives if you no longer need it."), "FaceBookLoginEnabled", false);
		if (cardBookings) data.put("CCPaymentGatewayDetails", field(Json.str(p, "PaymentGatewayDetailsDataStamp"), "1", map("Name", COMPANY + " card gateway",
			"MerchantGroupId", Gateway.MERCHANT_GROUP, "Url", GATEWAY_URL, "Disclaimer", "Your card details go encrypted to the payment gateway.",
			"AcceptedCardType", "Visa, MasterCard, American Express, Discover")));
		return r.ok(data);
	}

	private static Map<String, Object> forgottenPassword(Req r) {
		String email = Json.str(r.param("parameters"), "Email").trim();
		Customer c = CUSTOMERS.get(email.toLowerCase());
		if (c == null) return r.fail(4, "No customer is registered with the email " + email);
		c.passwordEmails++;
		return r.ok(map("Message", "A password reminder has been emailed to " + c.email));
	}

	private static Map<String, Object> changeDefaults(Req r) {
		Map<String, Object> d = r.param("defaults");
		Customer c = r.me;
		int fleet = (int) Json.num(d, "FleetId", 0), car = (int) Json.num(d, "CarTypeId", 0), payment = (int) Json.num(d, "PaymentTypeId", 0);
		if (fleet > 0 || car > 0) {
			Map<String, Object>[] vehicle = StubData.fleetAndCarType(fleet > 0 ? fleet : c.fleetId, car);
			if (vehicle == null) {
				Map<String, Object> f = r.fail(9, "This vehicle type is not available");
				Json.obj(f, "Data").put("Customer", customerJson(c, false));
				return f;
			}
			c.fleetId = (int) Json.num(vehicle[0], "Id", 1);
			c.carTypeId = (int) Json.num(vehicle[1], "Id", 1);
		}
		if (payment > 0) c.paymentTypeId = payment;
		c.emailOnApproach = Json.bool(d, "EmailOnApproach", c.emailOnApproach);
		c.smsOnApproach = Json.bool(d, "SMSOnApproach", c.smsOnApproach);
		c.soundOnApproach = Json.bool(d, "SoundOnApproach", c.soundOnApproach);
		c.soundOnAccept = Json.bool(d, "SoundOnAccept", c.soundOnAccept);
		return r.ok(map("Message", "Your defaults have been saved", "Customer", customerJson(c, false)));
	}

	private static Map<String, Object> favourites(Req r, String method) {
		Customer c = r.me;
		if (!method.equals("GetFavourites")) {
			Map<String, Object> f = r.param("favourite"), old = c.favourite((int) Json.num(f, "Id", 0)), address = Json.obj(f, "Addr");
			String name = Json.str(f, "Name").trim();
			if (!method.equals("AddFavourite") && old == null) return r.fail(3, "This favourite no longer exists");
			if (method.equals("DeleteFavourite")) c.favourites.remove(old);
			else {
				if (name.isEmpty()) return r.fail(9, "Please give the favourite a name");
				if (StubData.coordOf(address) == null) address = address == null ? null : StubData.forward(address);
				if (address == null) return r.fail(9, "The favourite's address could not be found");
				Map<String, Object> favourite = map("Id", old == null ? c.nextFavouriteId++ : old.get("Id"), "Name", name, "Addr", address);
				if (old == null) c.favourites.add(favourite); else c.favourites.set(c.favourites.indexOf(old), favourite);
			}
			c.favouritesVersion++;
		}
		return stamped(r, "favourites-" + c.id + "-" + c.favouritesVersion, new ArrayList<Object>(c.favourites));
	}
}
