/*
 * Contract for custom SOAP types: readInstance builds a value from an XML pull parser,
 * writeInstance writes an object to an XML serializer, and register hooks the marshal into a
 * SoapSerializationEnvelope.
 */
package com.obdezo.taxibooker.soap.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** 
 * General Marshal interface
 */
public interface Marshal {
	
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException;
    void writeInstance(XmlSerializer writer, Object obj) throws IOException;
    void register(SoapSerializationEnvelope cm);       
}
