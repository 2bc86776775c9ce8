// Stand-in for the ksoap2 library (not available from any registry here): only what
// com.android.net.SoapWebServiceUtil uses. One SOAP 1.1 POST over HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serializes the envelope, POSTs it once with the SOAPAction header, and parses the reply or error
 * stream back into the envelope.
 */
public class HttpTransportSE {
	/**
	 * Ignored in this stub, whereas ksoap2 keeps request and response dumps when it is set.
	 */
	public boolean debug;
	String url;
	int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		KXmlSerializer xw = new KXmlSerializer();
		xw.setOutput(bos, "UTF-8");
		envelope.write(xw);
		xw.flush();
		byte[] request = bos.toByteArray();

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("SOAPAction", soapAction);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setFixedLengthStreamingMode(request.length);
		try {
			OutputStream os = con.getOutputStream();
			os.write(request);
			os.close();
			int status = con.getResponseCode();
			InputStream is = status >= 400 ? con.getErrorStream() : con.getInputStream();
			if (is == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			try {
				KXmlParser p = new KXmlParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(is, null);
				envelope.parse(p);
			} catch (XmlPullParserException e) {
				// a 500 without a SOAP body is a plain HTTP failure
				if (status >= 400) {
					throw new IOException("HTTP request failed, HTTP status: " + status);
				}
				throw e;
			} finally {
				is.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
