package org.ksoap2.serialization;

import java.io.IOException;
import java.io.StringReader;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes bodyOut as a SOAP 1.1 request
 * and reads a response's Body into SoapObjects by local element name.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Qualifies the request's properties with the method's namespace, as .NET services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of the response element, or null when it has none. */
	public Object getResponse() {
		// With several properties, ksoap2 returns them all in a Vector; this stub returns only the
		// first.
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}

	/** The request document for bodyOut, its properties as child elements. */
	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		String tag = dotNet ? request.name : "n0:" + request.name;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>");
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.names.size(); i++) {
			String name = request.names.get(i);
			sb.append('<').append(name).append('>')
					.append(escape(String.valueOf(request.values.get(i))))
					.append("</").append(name).append('>');
		}
		sb.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Sets bodyIn from the first element in the response's Body; a Fault ends in IOException. */
	public void parse(String response) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(response));
		while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body in the response");
			}
		}
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			bodyIn = null;
			return;
		}
		boolean fault = "Fault".equals(parser.getName());
		Object body = read(parser, true);
		if (fault) {
			throw new IOException("SOAP fault: " + ((SoapObject) body).getProperty("faultstring"));
		}
		bodyIn = body;
	}

	/** An element with children, or the top one, becomes a SoapObject; a text element its string. */
	private Object read(XmlPullParser parser, boolean top) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				object.addProperty(name, read(parser, false));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else {
				throw new XmlPullParserException("unexpected end of the response");
			}
		}
		// A text element becomes a plain String here, where ksoap2 gives a SoapPrimitive for an
		// untyped element; callers that only use toString see the same text.
		return top || object.getPropertyCount() > 0 ? object : text.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
