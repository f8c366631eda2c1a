/*
 * Turns a KvmSerializable tree into a SOAP 1.1 request, and turns a reply back into a tree. A
 * caller sets the output object and any mappings; the transport then calls write with a serializer
 * and parse with a namespace-aware parser, and getResponse is read last. The mappings serve both
 * directions: every entry names the xsi:type written for its class, but only entries with a
 * Marshal are used when reading. parse clears the previous reply first, so a failed parse leaves
 * no stale result.
 */
package com.obdezo.taxibooker.soap.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * SOAP 1.1 envelope: writes the outgoing SoapObject as the body and reads the reply body back
 * into SoapObjects, with leaf element text as String.
 */
public class SoapSerializationEnvelope {
	
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	
	/**
	 * Document/literal as .NET services expect: the method element declares its namespace as the
	 * default one, so the child elements share it, and no encodingStyle is written.
	 */
	public boolean dotNet;
	
	/**
	 * When true no xsi:type attributes are written.
	 */
	public boolean implicitTypes;
	
	/**
	 * write casts this to SoapObject, so it must be set before write runs.
	 */
	private Object _BodyOut;
	private Object _BodyIn;
	
	/**
	 * Simple value class to {type namespace, type name, Marshal or null for plain text}.
	 */
	private Hashtable<Class, Object[]> _Mappings = new Hashtable<Class, Object[]>();
	
	/**
	 * Only version 110 (SOAP 1.1) is written and read.
	 */
	public SoapSerializationEnvelope(int version) {
		// These entries have no Marshal, so they only name the xsi:type on output, and such
		// elements read back as plain text. Lookup is by exact class, so an unlisted Double or
		// Short has no mapping.
		_Mappings.put(String.class, new Object[] {XSD, "string", null});
		_Mappings.put(Integer.class, new Object[] {XSD, "int", null});
		_Mappings.put(Long.class, new Object[] {XSD, "long", null});
		_Mappings.put(Boolean.class, new Object[] {XSD, "boolean", null});
	}
	
	/**
	 * Lets values of clazz be written, and elements typed namespace:name be read, by marshal.
	 */
	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		// A second mapping for the same class replaces the first, built-in entries included.
		_Mappings.put(clazz, new Object[] {namespace, name, marshal});
	}
	
	public void setOutputSoapObject(Object soapObject) {
		_BodyOut = soapObject;
	}
	
	/**
	 * The first child of the reply's body element, which wraps the method result; null when the
	 * body element has no children.
	 */
	public Object getResponse() {
		// When the response element held only text, _BodyIn is a String and this returns null.
		if (_BodyIn instanceof SoapObject && ((SoapObject) _BodyIn).getPropertyCount() > 0) {
			return ((SoapObject) _BodyIn).getProperty(0);
		}
		return null;
	}
	
	public void write(XmlSerializer writer) throws IOException {
		SoapObject Body = (SoapObject) _BodyOut;
		
		writer.setPrefix("soap", ENV);
		writer.setPrefix("soapenc", ENC);
		writer.setPrefix("xsi", XSI);
		writer.setPrefix("xsd", XSD);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		
		// With dotNet, the method namespace becomes the default and the children are written in it
		// without a prefix. Otherwise it gets the prefix n0 and the children go in no namespace.
		writer.setPrefix(dotNet ? "" : "n0", Body.namespace);
		writer.startTag(Body.namespace, Body.name);
		if (!dotNet) {
			writer.attribute(ENV, "encodingStyle", ENC);
		}
		writeProperties(writer, Body, dotNet ? Body.namespace : "", implicitTypes || Body.implicitTypes);
		writer.endTag(Body.namespace, Body.name);
		
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.flush();
	}
	
	private void writeProperties(XmlSerializer writer, KvmSerializable object, String namespace, boolean implicit) throws IOException {
		for (int I = 0; I < object.getPropertyCount(); I++) {
			PropertyInfo Info = new PropertyInfo();
			object.getPropertyInfo(I, null, Info);
			writeElement(writer, namespace, Info.name, object.getProperty(I), implicit);
		}
	}
	
	private void writeElement(XmlSerializer writer, String namespace, String name, Object value, boolean implicit) throws IOException {
		writer.startTag(namespace, name);
		
		if (value == null) {
			// A null property becomes an empty element carrying xsi:nil="true".
			writer.attribute(XSI, "nil", "true");
		} else if (value instanceof KvmSerializable) {
			// Complex values get no xsi:type of their own. Once implicit is true, it stays true
			// for the whole subtree.
			writeProperties(writer, (KvmSerializable) value, namespace, implicit || (value instanceof SoapObject && ((SoapObject) value).implicitTypes));
		} else {
			Object[] Mapping = _Mappings.get(value.getClass());
			// Example: a Double property throws here unless addMapping registered Double.class.
			if (Mapping == null) {
				throw new RuntimeException("Cannot serialize: " + value.getClass().getName());
			}
			if (!implicit) {
				// getPrefix with true declares a prefix when none is bound. XSD is bound to "xsd",
				// giving for example "xsd:int".
				writer.attribute(XSI, "type", writer.getPrefix((String) Mapping[0], true) + ":" + Mapping[1]);
			}
			if (Mapping[2] != null) {
				((Marshal) Mapping[2]).writeInstance(writer, value);
			} else {
				writer.text(value.toString());
			}
		}
		
		writer.endTag(namespace, name);
	}
	
	/**
	 * Reads a whole reply. A soap:Fault in the body is thrown as an IOException carrying the
	 * faultstring.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		_BodyIn = null;
		
		parser.nextTag();
		// Throws XmlPullParserException when the first element is not soap:Envelope; an optional
		// Header after it is read and dropped.
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
			readValue(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		
		// Only the first element inside Body is read. An empty Body leaves _BodyIn null.
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			boolean IsFault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
			Object Value = readValue(parser);
			
			if (IsFault) {
				// The faultstring child is matched by local name only.
				Object Reason = Value instanceof SoapObject ? ((SoapObject) Value).getProperty("faultstring") : null;
				throw new IOException(Reason != null ? Reason.toString() : "SOAP fault");
			}
			_BodyIn = Value;
		}
	}
	
	/**
	 * Reads the element the parser stands on, up to its end tag: a SoapObject when it has child
	 * elements, a NullSoapObject when xsi:nil, the marshal's value when its xsi:type is mapped to
	 * one, otherwise its text.
	 */
	private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		String Namespace = parser.getNamespace();
		String Name = parser.getName();
		boolean Nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		String Type = parser.getAttributeValue(XSI, "type");
		
		if (Type != null) {
			int Colon = Type.indexOf(':');
			// Example: "xsd:int" splits at index 3 into the prefix xsd, which is resolved through
			// the parser's namespace bindings, and the name int.
			String TypeNamespace = parser.getNamespace(Colon < 0 ? null : Type.substring(0, Colon));
			String TypeName = Type.substring(Colon + 1);
			for (Object[] Mapping : _Mappings.values()) {
				// Only Marshal entries can match, and both the namespace and the name must be
				// equal.
				if (Mapping[2] != null && TypeName.equals(Mapping[1]) && Mapping[0].equals(TypeNamespace)) {
					return ((Marshal) Mapping[2]).readInstance(parser, TypeNamespace, TypeName, null);
				}
			}
		}
		
		SoapObject Complex = null;
		StringBuilder Text = new StringBuilder();
		// Each child's readValue consumes through its own end tag, so the next END_TAG seen here
		// closes this element. Text between children is collected but dropped once a child makes
		// this a SoapObject.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (Complex == null) {
					Complex = new SoapObject(Namespace, Name);
				}
				String ChildName = parser.getName();
				Complex.addProperty(ChildName, readValue(parser));
			} else {
				Text.append(parser.getText());
			}
		}
		
		// Checked only after the loop, so even a nil element is read through to its end tag.
		if (Nil) {
			return new NullSoapObject();
		}
		// Example: <R><Id>5</Id></R> reads as a SoapObject R with a property Id holding "5".
		return Complex != null ? Complex : Text.toString();
	}
}
