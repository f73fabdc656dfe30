// Stand-in for ksoap2-android's org.ksoap2.serialization.MarshalBase64, which no registry here
// serves: written for this app from its callers. Once registered, byte[] values are written as
// base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
