/*
 * Tests the app's JSON wrappers and its response reader. A full reply envelope is parsed, read
 * field by field and printed back. A Date goes out and comes back in the server's "/Date(ms)/"
 * form. Replies without a known result code must count as failures, and malformed text must throw
 * JSONExceptionEx with a message.
 */
package com.obdezo.taxibooker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.MAR_When;

import org.junit.Test;

import java.util.Date;

public class JsonTest {
	@Test
	public void aReplyParsesAndPrintsBackTheSame() throws Exception {
		String reply = "{\"d\":{\"Rslt\":1,\"ErrMsg\":\"\",\"SToken\":\"abc\",\"Data\":{\"Items\":[{\"Id\":7,\"Lat\":39.75,\"Ok\":true},null],\"Name\":\"Caf\\u00e9 \\\"A\\\"\"}}}";
		JSONObjectEx root = new JSONObjectEx(reply).optJSONObject("d");
		JSONResponse response = new JSONResponse(root);
		assertTrue(response.success());
		assertEquals("abc", response.sessionToken());
		JSONObjectEx data = root.getJSONObject("Data");
		JSONArrayEx items = data.optJSONArray("Items");
		assertEquals(2, items.length());
		assertEquals(7, items.optJSONObject(0).optInt("Id", 0));
		assertEquals(39.75, items.optJSONObject(0).optDouble("Lat", 0), 0);
		assertTrue(items.optJSONObject(0).optBoolean("Ok", false));
		assertEquals("Caf\u00e9 \"A\"", data.getString("Name"));
		// Printing, parsing and printing again must give identical text. The check is that the
		// output is stable, not that it matches the original reply.
		assertEquals(root.toString(), new JSONObjectEx(root.toString()).toString());
	}

	@Test
	public void aTimeTravelsInTheServersDateForm() throws Exception {
		Date when = new Date(1765720800000L);
		MAR_When out = new MAR_When();
		out.setTime(when);
		// The JSON text carries the slashes escaped as "\/", which is why the Java literal doubles
		// the backslashes.
		assertTrue(out.toString(), out.toString().contains("\\/Date(1765720800000)\\/"));
		assertEquals(when, new JSONObjectEx(out.toString()).optDate("Time"));
		// An offset suffix such as "+0100" must not shift the instant: the same millisecond value
		// gives an equal Date.
		assertEquals(when, new JSONObjectEx("{\"Created\":\"/Date(1765720800000+0100)/\"}").optDate("Created"));
		// Text that is not in the date form gives null rather than an exception.
		assertNull(new JSONObjectEx("{\"Created\":\"yesterday\"}").optDate("Created"));
	}

	@Test
	public void aReplyWithoutAKnownResultIsAnUnknownError() throws Exception {
		// One reply has no Rslt and the other has a code outside the known set; both must read as
		// UnknownError.
		for (String reply : new String[] {"{\"ErrMsg\":\"\"}", "{\"Rslt\":99}"}) {
			JSONResponse response = new JSONResponse(new JSONObjectEx(reply));
			assertEquals(reply, JSONResponse.APIResultCode.UnknownError, response.result());
			assertFalse(reply, response.success());
		}
	}

	@Test
	public void aMalformedReplyIsAnError() {
		// The cases are empty input, non-JSON text, an unclosed object, a missing colon, an
		// unclosed array, an unterminated string, and trailing text after a complete value.
		for (String bad : new String[] {"", "<html>Server Error</html>", "{\"Rslt\":1", "{\"Rslt\" 1}", "{\"a\":[1,2}", "{\"a\":\"open}", "{} trailing"}) {
			try {
				new JSONObjectEx(bad);
				fail("parsed " + bad);
			} catch (JSONExceptionEx expected) {
				assertFalse(expected.getMessage().isEmpty());
			}
		}
	}
}
