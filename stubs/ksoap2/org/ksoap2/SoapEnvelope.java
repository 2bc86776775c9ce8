// Stand-in for the ksoap2 library (not available from any registry here): only what
// com.android.net.SoapWebServiceUtil uses. The SOAP 1.1 envelope with its header elements.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a SOAP envelope with the header elements and a Body filled by writeBody, and reads one
 * back, giving the first Body element to parseBody.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;
	public Element[] headerOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("i", XSI);
		xw.setPrefix("d", XSD);
		xw.setPrefix("c", ENC);
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		if (headerOut != null) {
			for (int i = 0; i < headerOut.length; i++) {
				headerOut[i].write(xw);
			}
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		writeBody(xw);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	/**
	 * Writes nothing in this stub, so the Body stays empty unless a subclass overrides it; ksoap2
	 * writes bodyOut here.
	 */
	protected void writeBody(XmlSerializer xw) throws IOException {
	}

	// Reads Envelope, skips the Header, hands the first element inside Body to parseBody.
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (p.nextTag() == XmlPullParser.START_TAG) {
			if ("Body".equals(p.getName())) {
				if (p.nextTag() == XmlPullParser.START_TAG) {
					parseBody(p);
					while (p.nextTag() == XmlPullParser.START_TAG) {
						skip(p);
					}
				}
			} else {
				skip(p);
			}
		}
	}

	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		skip(p);
	}

	// From a START_TAG to its END_TAG.
	protected static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int t = p.next();
			if (t == XmlPullParser.START_TAG) {
				depth++;
			} else if (t == XmlPullParser.END_TAG) {
				depth--;
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
	}
}
