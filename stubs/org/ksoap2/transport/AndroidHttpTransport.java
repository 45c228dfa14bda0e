package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2-android's AndroidHttpTransport: POSTs the envelope over HttpURLConnection,
 * so the JVM's proxy settings apply, and parses the answer into the envelope.
 */
public class AndroidHttpTransport {

	/** Keeps requestDump and responseDump when set. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	/** An HTTP error status or a SOAP fault ends in IOException. */
	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		String request = envelope.toXml();
		if (debug) {
			requestDump = request;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Always sends text/xml with a SOAPAction header, whatever the envelope's version, unlike
		// ksoap2, which sends application/soap+xml and no SOAPAction header for SOAP 1.2
		// envelopes.
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = conn.getOutputStream();
		out.write(request.getBytes("UTF-8"));
		out.close();
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (in != null) {
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			in.close();
		}
		String response = buffer.toString("UTF-8");
		if (debug) {
			responseDump = response;
		}
		if (status >= 400) {
			throw new IOException("HTTP " + status + ": " + response);
		}
		envelope.parse(response);
	}
}
