/*
 * Sends a SOAP 1.1 request through ksoap2 to the endpoint formed by CommonSetting.WebServiceUrl
 * plus the service name, and returns the parsed response. Each call builds a new transport and
 * envelope, so calls share no state. Each call also attaches a MGSoapHeader carrying the
 * configured user ID and password. The map's entries become the request parameters.
 */
package com.android.net;

import com.android.common.util.CommonSetting;

import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class SoapWebServiceUtil {
	private String NAMESPACE = "http://tempuri.org/";

	public Object getRespondData(String service_name, String method_name, HashMap propertys) throws Exception {
		// The default timeout is 10*60*1000 = 600000 ms, which is ten minutes.
		return getRespondData(service_name, method_name, propertys, 10*60*1000);
	}

	public Object getRespondData(String service_name, String method_name, HashMap propertys,int timeout) throws Exception {
		HttpTransportSE ht = new HttpTransportSE(CommonSetting.WebServiceUrl + service_name, timeout);
		ht.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Makes ksoap2 encode the call in the style .NET services expect.
		envelope.dotNet = true;
		Element[] header = new Element[1];
		header[0] = new Element().createElement(NAMESPACE, "MGSoapHeader");
		Element userId = new Element().createElement(NAMESPACE, "UserID");
		userId.addChild(Node.TEXT, CommonSetting.WebServiceUser);
		header[0].addChild(Node.ELEMENT, userId);
		Element password = new Element().createElement(NAMESPACE, "Password");
		password.addChild(Node.TEXT, CommonSetting.WebServicePassword);
		header[0].addChild(Node.ELEMENT, password);
		envelope.headerOut = header;
		SoapObject request = new SoapObject(NAMESPACE, method_name);
		Object[] keys;
		// A null map sends the method with no parameters. The map's key order decides the
		// parameter order.
		if (propertys != null) {
			keys = propertys.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				request.addProperty(keys[i].toString(), propertys.get(keys[i].toString()));
			}
		}
		envelope.setOutputSoapObject(request);

		// The SOAPAction is the namespace with the method name appended, matching the request
		// element built above.
		ht.call(NAMESPACE + method_name, envelope);
		// Returns the first result in the response body. A SOAP fault in the reply is thrown here
		// instead.
		return envelope.getResponse();
	}

}
