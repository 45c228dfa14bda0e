package org.ksoap2;

/**
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry here serves: only the members
 * that this app calls.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	/** The parsed response element, set by the transport's call. */
	public Object bodyIn;

	/** The request element that the transport writes. */
	public Object bodyOut;

	/**
	 * The version is ignored here; ksoap2 stores it and chooses the envelope namespaces from it.
	 */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
