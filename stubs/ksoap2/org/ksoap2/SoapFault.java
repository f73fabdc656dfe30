// Stand-in for ksoap2-android's org.ksoap2.SoapFault, which no registry here serves: written for
// this app from its callers. It is the answer's body when the server sent a SOAP Fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
