// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, which no registry here serves: written
// for this app from its callers. It holds the SOAP 1.1 namespaces and the two bodies of a call.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;
    /** The answer's body: a SoapObject for its first element, or a SoapFault. */
    public Object bodyIn;
    /** The request's body, written as the Body's first element. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
