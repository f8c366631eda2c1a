/*
 * Runs a CreateRCCI SOAP call end to end against a local JDK HttpServer, which records the request
 * body and SOAPAction header and answers with a fixed status and body. call builds and posts the
 * envelope through HttpTransportSE and returns it holding whatever response was parsed. tearDown
 * stops the server that call started. One test checks the written XML and reads a success reply
 * into CreateRCCIResponse. The other checks that a SOAP fault sent with status 500 surfaces as an
 * IOException.
 */
package com.obdezo.taxibooker.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdezo.taxibooker.soap.serialization.SoapObject;
import com.obdezo.taxibooker.soap.serialization.SoapSerializationEnvelope;
import com.obdezo.taxibooker.soap.transport.HttpTransportSE;
import com.obdezo.taxibooker.web.service.payment.CreateRCCIRequest;
import com.obdezo.taxibooker.web.service.payment.CreateRCCIResponse;
import com.obdezo.taxibooker.web.service.payment.FullCreditCardDetails;
import com.obdezo.taxibooker.web.service.payment.GPSLocation;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The SOAP calls as PaymentGatewayServiceTask makes them, against a gateway that answers with the given reply. */
@RunWith(RobolectricTestRunner.class)
public class SoapTest {
	private static final String NS = "http://schemas.payments.example/external/2.26.0/PaymentGatewayCreditCardService";
	private HttpServer gateway;
	/**
	 * The server's handler fills these before it sends its reply, so they are set by the time
	 * transport.call returns to the test.
	 */
	private String received, action;

	private SoapSerializationEnvelope call(SoapRequest request, final int status, final String reply) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress when the URL
		// is built, so tests never clash over a fixed port.
		gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", x -> {
			// With the \A delimiter, next() returns the whole body as one token; an empty body
			// would make next() throw NoSuchElementException instead.
			received = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			action = x.getRequestHeaders().getFirst("SOAPAction");
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// Giving the length up front sends the reply with a fixed Content-Length; a length of
			// 0 would switch HttpServer to chunked output.
			x.sendResponseHeaders(status, out.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(out);
			}
		});
		gateway.start();
		// The outer element carries the request's method name in the service namespace, and the
		// request itself becomes its one child, named request, as the pattern assertion below
		// expects.
		SoapObject client = new SoapObject(NS, request.getMethodName(null));
		client.addProperty("request", request);
		// Version 110 goes with the SOAP 1.1 envelope namespace that the test looks for in the
		// request body.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.dotNet = true;
		// With implicitTypes on, no xsi:type attributes are written, which the last request
		// assertion checks.
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(client);
		// The double marshaller is registered before sending, because the request carries double
		// latitude and longitude values.
		new MarshalDouble().register(envelope);
		HttpTransportSE transport = new HttpTransportSE("http://127.0.0.1:" + gateway.getAddress().getPort() + "/Gateway.svc?WSDL");
		// The declaration is set explicitly so that the body starts with exactly this text, as the
		// request assertion requires.
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// The action is the namespace plus /CreateRCCI; the server receives it wrapped in double
		// quotes, as the first assertion shows.
		transport.call(NS + "/CreateRCCI", envelope);
		return envelope;
	}

	@After
	public void tearDown() {
		// The zero delay stops the server at once, so nothing is left listening between tests.
		gateway.stop(0);
	}

	private static CreateRCCIRequest request() {
		CreateRCCIRequest request = new CreateRCCIRequest();
		FullCreditCardDetails card = new FullCreditCardDetails();
		// The PAN text is sent as given; the test only looks for it unchanged inside a PAN
		// element.
		card.setPAN("ZW5jcnlwdGVk");
		request.setFullCreditCardDetails(card);
		GPSLocation at = new GPSLocation();
		at.setLatitude(39.75);
		at.setLongitude(-104.99);
		request.setGPSLocation(at);
		return request;
	}

	@Test
	public void createRcciWritesASoap11EnvelopeAndReadsTheReply() throws Exception {
		String reply = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<CreateRCCIResponse xmlns=\"" + NS + "\"><CreateRCCIResult><CreditCardStatus><IsValid>true</IsValid>"
				+ "<StatusDescription>Card accepted</StatusDescription></CreditCardStatus><RCCI><Value>RC-77</Value></RCCI>"
				+ "</CreateRCCIResult></CreateRCCIResponse></s:Body></s:Envelope>";
		SoapSerializationEnvelope envelope = call(request(), 200, reply);
		assertEquals("\"" + NS + "/CreateRCCI\"", action);
		assertTrue(received, received.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertTrue(received, received.contains("schemas.xmlsoap.org/soap/envelope/"));
		// (?s) lets .* span newlines, so the method element and its request child can sit anywhere
		// in the body, with only whitespace allowed between them.
		assertTrue(received, received.matches("(?s).*<CreateRCCI xmlns=\"" + NS + "\">\\s*<request.*"));
		assertTrue(received, received.matches("(?s).*<PAN[^>]*>ZW5jcnlwdGVk</PAN>.*"));
		assertTrue(received, received.matches("(?s).*<Latitude[^>]*>39.75</Latitude>.*"));
		assertFalse("implicit types", received.contains("xsi:type"));

		// The cast takes the parsed CreateRCCIResult as a SoapObject, which CreateRCCIResponse
		// then reads field by field.
		CreateRCCIResponse response = new CreateRCCIResponse((SoapObject) envelope.getResponse());
		assertTrue(response.getCreditCardStatus(null).getIsValid(false));
		assertEquals("Card accepted", response.getCreditCardStatus(null).getStatusDescription(null));
		assertEquals("RC-77", response.getRCCI(null).getValue(null));
	}

	@Test
	public void aFaultIsAnErrorWithItsMessage() throws Exception {
		String fault = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
				+ "<faultcode>s:Client</faultcode><faultstring>Malformed card request</faultstring></s:Fault></s:Body></s:Envelope>";
		try {
			// A 500 status with a Fault body must raise IOException carrying the faultstring,
			// rather than return an envelope.
			call(request(), 500, fault);
			fail("a fault was taken as a reply");
		} catch (IOException expected) {
			assertEquals("Malformed card request", expected.getMessage());
		}
	}
}
