// Stand-in for the ksoap2 library (not available from any registry here): only what
// com.android.net.SoapWebServiceUtil uses. Writes the request object's properties and reads
// the reply: getResponse() is null (no result element, or xsi:nil), the result text, an
// "anyType{}" SoapObject (empty or complex element), or a Vector when there are several.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	Object bodyOut;
	Vector<Object> result;
	String fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() throws IOException {
		if (fault != null) {
			throw new IOException(fault);
		}
		if (result == null || result.size() == 0) {
			return null;
		}
		return result.size() == 1 ? result.get(0) : result;
	}

	protected void writeBody(XmlSerializer xw) throws IOException {
		SoapObject so = (SoapObject) bodyOut;
		// .NET binds the parameters in the method's namespace
		String ns = dotNet ? so.namespace : "";
		if (dotNet) {
			xw.setPrefix("", so.namespace);
		}
		xw.startTag(so.namespace, so.name);
		for (int i = 0; i < so.names.size(); i++) {
			Object v = so.values.get(i);
			xw.startTag(ns, so.names.get(i));
			if (v == null) {
				xw.attribute(XSI, "null", "true");
			} else {
				xw.attribute(XSI, "type", "d:" + typeName(v));
				xw.text(v.toString());
			}
			xw.endTag(ns, so.names.get(i));
		}
		xw.endTag(so.namespace, so.name);
	}

	// Only the simple types have a marshal; anything else (e.g. Double) cannot be sent.
	static String typeName(Object v) {
		if (v instanceof String) return "string";
		if (v instanceof Integer) return "int";
		if (v instanceof Long) return "long";
		if (v instanceof Boolean) return "boolean";
		throw new RuntimeException("Cannot serialize: " + v);
	}

	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		result = new Vector<Object>();
		if ("Fault".equals(p.getName())) {
			fault = "SoapFault - " + readFault(p);
			return;
		}
		while (nextElement(p)) {
			result.add(readValue(p));
		}
	}

	// Moves to the next child START_TAG (true) or to the parent's END_TAG (false).
	static boolean nextElement(XmlPullParser p) throws IOException, XmlPullParserException {
		int t;
		do {
			t = p.next();
		} while (t != XmlPullParser.START_TAG && t != XmlPullParser.END_TAG && t != XmlPullParser.END_DOCUMENT);
		return t == XmlPullParser.START_TAG;
	}

	static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		boolean nil = false;
		for (int i = 0; i < p.getAttributeCount(); i++) {
			if ("nil".equals(p.getAttributeName(i)) && "true".equals(p.getAttributeValue(i))) {
				nil = true;
			}
		}
		StringBuilder text = new StringBuilder();
		boolean complex = false;
		int t;
		while ((t = p.next()) != XmlPullParser.END_TAG) {
			if (t == XmlPullParser.START_TAG) {
				complex = true;
				skip(p);
			} else if (t == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		if (nil) {
			return null;
		}
		if (complex || text.length() == 0) {
			return new SoapObject("", "anyType");
		}
		return text.toString();
	}

	static String readFault(XmlPullParser p) throws IOException, XmlPullParserException {
		String code = "", msg = "";
		while (nextElement(p)) {
			String n = p.getName();
			String v = readValue(p).toString();
			if ("faultcode".equals(n)) {
				code = v;
			} else if ("faultstring".equals(n)) {
				msg = v;
			}
		}
		return code + ": " + msg;
	}
}
