// Stand-in for the card payment gateway's SOAP service (CreateRCCI, ValidateRCCI). It reads the card fields the
// way the app encrypts them (AES-256-CBC, Base64, with the month's key and IV from the app's own table), checks the
// number and the expiry and keeps the registered card. It takes no payment.
package com.obdezo.taxibooker.stubserver;

import com.obdezo.taxibooker.stubserver.StubServer.Card;
import com.obdezo.taxibooker.stubserver.StubServer.Customer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Gateway {

	static final String NAMESPACE = "http://schemas.payments.example/external/2.26.0/PaymentGatewayCreditCardService";
	static final String MERCHANT_GROUP = "DEMO-MG-01";

	/** The month's IVs of model/MTDataEncryptionService.java; its keys are all-zero placeholders, so these are too. */
	private static final byte[][] IVS = {
		{46, -100, -93, -40, 85, -11, -127, 28, -108, 82, 19, 11, -117, 71, 61, 101},
		{96, 116, -81, 79, -69, 93, -43, -85, -10, 89, 59, 94, -16, -79, -41, -81},
		{-102, -77, 46, 63, -113, 17, 2, -42, 57, -127, 94, -55, -19, -65, 64, -94},
		{-107, 102, -10, -57, -28, -14, 92, -113, -53, 49, 110, 43, -34, 110, -99, -65},
		{-40, 30, -89, -116, -60, -34, -61, -63, 107, -120, -29, -46, 92, -1, 103, -14},
		{19, -58, -39, 107, -64, -27, 110, -125, -66, -50, 99, -8, -40, 98, -96, -11},
		{-98, -109, 122, -126, -90, 18, -18, 1, -108, 124, 96, -41, 66, -104, -109, -78},
		{46, -77, -54, -98, 51, -27, 123, 3, -54, 58, -113, -12, 123, -24, -28, 80},
		{107, 117, 76, -124, -109, 109, -102, 27, 9, -59, -11, 110, 101, 3, 41, 42},
		{-72, -96, -6, -34, 57, 28, 100, -66, 111, 52, -61, 77, 101, -57, -55, -88},
		{67, 70, -107, -109, 29, -64, 81, 76, 12, -48, -119, 42, 47, -10, -76, -40},
		{60, 72, 55, -56, -51, -27, -10, 92, -86, 36, -68, -34, 4, -25, -3, -6}};
	private static final byte[][] KEYS = new byte[12][32];

	/** The reply to one SOAP call: {null, envelope} or, for a fault, {"fault", envelope}. */
	static String[] handle(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			Element body = first(doc.getDocumentElement(), "Body");
			Node op = body == null ? null : body.getFirstChild();
			while (op != null && op.getNodeType() != Node.ELEMENT_NODE) op = op.getNextSibling();
			String name = op == null ? "" : op.getLocalName();
			if (name.equals("CreateRCCI")) return reply(name, createRcci(doc));
			if (name.equals("ValidateRCCI")) return reply(name, validateRcci(doc));
			return fault("Unknown operation " + name);
		} catch (Exception e) {
			return fault(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	private static String createRcci(Document doc) throws Exception {
		String keyVersion = text(doc, "Encryption", "KeyVersion");
		int version = keyVersion.matches("[1-9]|1[0-2]") ? Integer.parseInt(keyVersion) : Calendar.getInstance().get(Calendar.MONTH) + 1;
		String pan, month, year, name;
		try {
			pan = decrypt(text(doc, "FullCreditCardDetails", "PAN"), version).replaceAll("[\\s-]", "");
			month = decrypt(text(doc, "FullCreditCardDetails", "ExpiryMonth"), version).trim();
			year = decrypt(text(doc, "FullCreditCardDetails", "ExpiryYear"), version).trim();
			name = decrypt(text(doc, "FullCreditCardDetails", "NameOnCard"), version).trim();
		} catch (Exception e) {
			throw new Exception("The card details could not be decrypted");
		}
		String error = !luhn(pan) ? "The card number is not valid" : expired(month, year) ? "The card has expired" : null;
		if (error != null) return result("InvalidCreditCard", error) + status(false, error);
		Card card = new Card();
		card.rcci = "RCCI-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
		card.email = text(doc, "CustomerDetails", "ContactEmail");
		card.nameOnCard = name;
		card.truncatedPan = pan.substring(0, pan.length() - 4).replaceAll("\\d", "X") + pan.substring(pan.length() - 4);
		card.expiryMonth = month.length() == 1 ? "0" + month : month;
		card.expiryYear = year.length() == 4 ? year.substring(2) : year;
		card.cardType = pan.startsWith("4") ? "Visa" : pan.matches("5[1-5].*|2[2-7].*") ? "MasterCard" : pan.matches("3[47].*") ? "American Express"
			: pan.matches("6011.*|65.*") ? "Discover" : "Other";
		StubServer.CARDS.put(card.rcci, card);
		return result("Success", "Card registered") + status(true, "The card is valid") + "<RCCI><Value>" + card.rcci + "</Value></RCCI>" + truncated(card);
	}

	private static String validateRcci(Document doc) {
		String customerId = text(doc, "CustomerId", "Value"), rcci = text(doc, "RCCI", "Value");
		Card card = null;
		for (Customer c : StubServer.CUSTOMERS.values())
			if (c.creditCardCustomerId().equals(customerId) && c.card != null && c.card.rcci.equals(rcci)) card = c.card;
		if (card == null || expired(card.expiryMonth, card.expiryYear)) {
			String error = card == null ? "No card is registered, please update your card details" : "The card has expired, please update your card details";
			return result("InvalidRCCI", error) + status(false, error);
		}
		return result("Success", "Card is valid") + status(true, "The card is valid") + truncated(card);
	}

	private static String decrypt(String base64, int keyVersion) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(base64);
		SecretKeySpec key = new SecretKeySpec(KEYS[keyVersion - 1], "AES");
		IvParameterSpec iv = new IvParameterSpec(IVS[keyVersion - 1]);
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key, iv);
			return new String(c.doFinal(data), StandardCharsets.UTF_8);
		} catch (javax.crypto.BadPaddingException e) {
			// A cipher that pads with zeros instead: drop the padding.
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key, iv);
			return new String(c.doFinal(data), StandardCharsets.UTF_8).replaceAll("[\\x00-\\x1f]+$", "");
		}
	}

	static boolean luhn(String pan) {
		if (!pan.matches("\\d{12,19}")) return false;
		int sum = 0;
		for (int k = 0; k < pan.length(); k++) {
			int d = pan.charAt(pan.length() - 1 - k) - '0';
			sum += k % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	/** A card is good to the end of its expiry month; two-digit years are 20xx. */
	static boolean expired(String month, String year) {
		if (!month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}")) return true;
		int m = Integer.parseInt(month), y = Integer.parseInt(year) % 100 + 2000;
		Calendar now = Calendar.getInstance();
		return m < 1 || m > 12 || y * 12 + m < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
	}

	private static Element first(Element in, String localName) {
		NodeList l = in.getElementsByTagNameNS("*", localName);
		return l.getLength() == 0 ? null : (Element) l.item(0);
	}

	private static String text(Document doc, String parent, String child) {
		Element p = first(doc.getDocumentElement(), parent), c = p == null ? null : first(p, child);
		return c == null ? "" : c.getTextContent().trim();
	}

	private static String result(String code, String description) {
		return "<Result><Code>" + code + "</Code><ErrorDescription>" + escape(description) + "</ErrorDescription></Result>";
	}

	private static String status(boolean valid, String description) {
		return "<CreditCardStatus><IsValid>" + valid + "</IsValid><StatusDescription>" + escape(description) + "</StatusDescription></CreditCardStatus>";
	}

	private static String truncated(Card card) {
		return "<TruncatedCreditCardDetails><TruncatedPAN>" + card.truncatedPan + "</TruncatedPAN><ExpiryMonth>" + card.expiryMonth
			+ "</ExpiryMonth><ExpiryYear>" + card.expiryYear + "</ExpiryYear><CardType>" + card.cardType + "</CardType></TruncatedCreditCardDetails>";
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String[] reply(String operation, String result) {
		return new String[] {null, envelope("<" + operation + "Response xmlns=\"" + NAMESPACE + "\"><" + operation + "Result>" + result
			+ "</" + operation + "Result></" + operation + "Response>")};
	}

	private static String[] fault(String message) {
		return new String[] {"fault", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault>")};
	}

	private static String escape(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
