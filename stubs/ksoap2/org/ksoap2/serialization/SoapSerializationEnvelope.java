// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, which no
// registry here serves: written for this app from its callers. It writes the request SoapObject
// as a SOAP 1.1 envelope and reads an answer's body back into SoapObjects.
package org.ksoap2.serialization;

import android.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * write() turns bodyOut into the request text by walking its SoapObject tree through
 * writeProperties, and parse fills bodyIn by walking the answer with read; the dotNet,
 * implicitTypes, base64 and addAdornments flags shape only the writing side. Unlike ksoap2, whose
 * envelope writes into an XmlSerializer that the caller passes in, this stub's write() takes no
 * argument and returns the whole envelope as a String.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** The request's children take the method's namespace as their default one. */
    public boolean dotNet;
    /** No xsi:type is written for text values. */
    public boolean implicitTypes;
    boolean base64;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** With adornments the method element is marked as the root of the encoded graph. */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public String write() {
        SoapObject method = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\"><v:Body>");
        String tag = dotNet ? method.getName() : "n0:" + method.getName();
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(method.getNamespace())).append('"');
        if (addAdornments) {
            xml.append(" v:root=\"1\"");
        }
        xml.append('>');
        writeProperties(xml, method);
        xml.append("</").append(tag).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private void writeProperties(StringBuilder xml, SoapObject soapObject) {
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            soapObject.getPropertyInfo(i, propertyInfo);
            String name = propertyInfo.getName();
            Object value = propertyInfo.getValue();
            xml.append('<').append(name);
            if (value == null) {
                xml.append(" i:nil=\"true\" />");
                continue;
            }
            if (value instanceof SoapObject) {
                xml.append('>');
                writeProperties(xml, (SoapObject) value);
            } else {
                String text;
                String type;
                if (value instanceof byte[]) {
                    if (!base64) throw new RuntimeException("Cannot serialize: " + value);
                    text = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
                    type = "base64Binary";
                } else {
                    text = value.toString();
                    type = value instanceof Boolean ? "boolean" : value instanceof Integer ? "int" : "string";
                }
                if (!implicitTypes) {
                    xml.append(" i:type=\"d:").append(type).append('"');
                }
                xml.append('>').append(escape(text));
            }
            xml.append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads an answer's envelope, the parser standing before its first tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if ("Fault".equals(parser.getName())) {
            SoapObject fault = (SoapObject) read(parser);
            bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
        } else {
            bodyIn = read(parser);
        }
    }

    private static String text(SoapObject soapObject, String name) {
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            PropertyInfo propertyInfo = new PropertyInfo();
            soapObject.getPropertyInfo(i, propertyInfo);
            if (name.equals(propertyInfo.getName())) return String.valueOf(propertyInfo.getValue());
        }
        return null;
    }

    /**
     * An element with child elements becomes a SoapObject of them, a text element its text, an
     * empty element an empty SoapObject and a nil element null.
     */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject soapObject = new SoapObject(parser.getNamespace(), "anyType");
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                soapObject.addProperty(name, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (nil) return null;
        // A text element comes back as a plain String here, where ksoap2 gives a SoapPrimitive
        // whose toString is that text.
        if (soapObject.getPropertyCount() == 0 && text.toString().trim().length() > 0) return text.toString();
        return soapObject;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }
}
