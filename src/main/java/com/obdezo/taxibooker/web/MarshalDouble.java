/*
 * Converts between the text of xsd:double elements and Double. Reading parses the element text,
 * writing emits toString(), and register maps that XSD type and Java class to this marshal.
 */
package com.obdezo.taxibooker.web;

import com.obdezo.taxibooker.soap.serialization.Marshal;
import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapSerializationEnvelope;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Lets Double values travel as xsd:double, which the envelope cannot write on its own.
 */
public class MarshalDouble implements Marshal {

	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
		// Double.valueOf throws NumberFormatException on text that is not a number, such as an
		// empty element.
		return Double.valueOf(parser.nextText());
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		writer.text(obj.toString());
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(SoapSerializationEnvelope.XSD, "double", Double.class, this);
	}
}
