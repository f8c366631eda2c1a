/*
 * Serializes the envelope into memory, posts it with a fixed length, then parses the reply into
 * the same envelope. HTTP errors other than 500 become an IOException before any parsing. A 500
 * body is parsed so that parse can raise the fault's own text.
 */
package com.obdezo.taxibooker.soap.transport;

import android.util.Log;
import android.util.Xml;

import com.obdezo.taxibooker.soap.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sends a SOAP envelope by HTTP POST and reads the reply into it.
 */
public class HttpTransportSE {
	
	/**
	 * When true the request and reply are written to the log.
	 */
	public boolean debug;
	
	private String _Url;
	private String _XmlVersionTag = "";
	
	public HttpTransportSE(String url) {
		_Url = url;
	}
	
	/**
	 * Text written ahead of the envelope, normally the XML declaration.
	 */
	public void setXmlVersionTag(String tag) {
		_XmlVersionTag = tag;
	}
	
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream Request = new ByteArrayOutputStream();
		// The version tag goes out first, in UTF-8, the same encoding the serializer writes after
		// it.
		Request.write(_XmlVersionTag.getBytes("UTF-8"));
		XmlSerializer Writer = Xml.newSerializer();
		Writer.setOutput(Request, "UTF-8");
		envelope.write(Writer);
		byte[] Body = Request.toByteArray();
		if (debug) {
			Log.d("TaxiBooker", "SOAP request: " + new String(Body, "UTF-8"));
		}
		
		HttpURLConnection Connection = (HttpURLConnection) new URL(_Url).openConnection();
		try {
			Connection.setDoOutput(true);
			Connection.setRequestMethod("POST");
			Connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			Connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			// The whole body is already in memory, so its exact length can be sent up front.
			Connection.setFixedLengthStreamingMode(Body.length);
			OutputStream Out = Connection.getOutputStream();
			Out.write(Body);
			Out.close();
			
			// SOAP 1.1 sends a fault with status 500; other failure statuses carry no envelope.
			int Status = Connection.getResponseCode();
			// Example: 404 throws here, while 200 and 500 go on to be parsed.
			if (Status >= 300 && Status != 500) {
				throw new IOException("HTTP " + Status + " " + Connection.getResponseMessage());
			}
			InputStream In = Status == 500 ? Connection.getErrorStream() : Connection.getInputStream();
			if (debug) {
				// In debug mode the whole reply is read into memory to be logged, then replayed to
				// the parser from a byte array.
				ByteArrayOutputStream Reply = new ByteArrayOutputStream();
				byte[] Buffer = new byte[4096];
				for (int Count; (Count = In.read(Buffer)) > 0; ) {
					Reply.write(Buffer, 0, Count);
				}
				Log.d("TaxiBooker", "SOAP reply: " + Reply.toString("UTF-8"));
				In = new ByteArrayInputStream(Reply.toByteArray());
			}
			
			XmlPullParser Parser = Xml.newPullParser();
			// parse compares element namespaces, so namespace processing must be on.
			Parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			Parser.setInput(In, null);
			envelope.parse(Parser);
		} finally {
			// Runs on success and failure alike, releasing the connection.
			Connection.disconnect();
		}
	}
}
