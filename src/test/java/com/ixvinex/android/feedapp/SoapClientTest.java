/*
 * Builds SOAP requests as the screens do and sends them with WebserviceHelper to the test server
 * from AppTestBase, then checks how the helper reads an answer, an empty element, a fault, a
 * refused login and an unreachable address. Before each test the login is saved and MenuActivity
 * is set up; that activity is the context handed to LocalWebserviceUtility and to
 * checkSOAPResponse, which gives an empty string when there is no error.
 */
package com.ixvinex.android.feedapp;

import android.app.Activity;

import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.objects.soap.OrderObject;
import com.ixvinex.android.feedapp.utilities.LocalWebserviceUtility;

import org.junit.Before;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's SOAP calls, through WebserviceHelper as the screens make them. */
public class SoapClientTest extends AppTestBase {
    private Activity activity;

    @Before
    public void openScreen() {
        saveLogin();
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /**
     * Wraps Login, FarmerId and any extra values in an inner Request element under the method's
     * element; more holds name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
     * at its last name.
     */
    private SoapObject call(String method, String farmerId, String... more) {
        SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, method);
        SoapObject inner = new SoapObject("", "Request");
        inner.addProperty("Login", LocalWebserviceUtility.loginObject(activity));
        inner.addProperty("FarmerId", farmerId);
        for (int i = 0; i < more.length; i += 2) inner.addProperty(more[i], more[i + 1]);
        request.addProperty("Request", inner);
        return WebserviceHelper.sendSOAPRequest(method, request, server.soapUrl());
    }

    @Test
    public void anAnswerReadsBackAsTheScreensExpect() {
        // With NoOfOrders "0" the test server is expected to answer with 11 orders.
        SoapObject response = call("GetFeedOrders", "1", "NoOfOrders", "0");
        assertEquals("", WebserviceHelper.checkSOAPResponse(activity, response));
        SoapObject orders = (SoapObject) ((SoapObject) response.getProperty(0)).getProperty("Orders");
        assertEquals(11, orders.getPropertyCount());

        OrderObject newest = new OrderObject();
        // setItemFields fills the order's fields from the element's children; the asserts show a
        // number, a boolean and an absent date each converted.
        WebserviceHelper.setItemFields((SoapObject) orders.getProperty(0), newest);
        assertEquals(2500.0, newest.Quantity, 0);
        assertTrue(newest.RouteStarted);
        assertNull(newest.DeliveredDate);
        assertEquals(OrderObject.OrderStatus.OnTheWay, newest.getOrderStatus());

        SoapObject files = (SoapObject) ((SoapObject) call("GetFiles", "2").getProperty(0)).getProperty("Files");
        // An empty Files element reads back as a SoapObject named anyType with no properties.
        assertEquals("anyType{}", files.toString());
    }

    @Test
    public void anEmptyElementReadsAsNoValue() {
        SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "CheckFarmerLogin");
        SoapObject inner = new SoapObject("", "Request");
        inner.addProperty("Login", LocalWebserviceUtility.loginObject(activity));
        inner.addProperty("FarmerLogin", LocalWebserviceUtility.farmerLoginObject(activity, "1002", "abcd"));
        request.addProperty("Request", inner);
        SoapObject result = (SoapObject) WebserviceHelper.sendSOAPRequest("CheckFarmerLogin", request, server.soapUrl()).getProperty(0);
        // An empty MinkWeightId element gives null rather than an empty string, while FarmerId is
        // read from the nested Farmer object.
        assertNull(WebserviceHelper.getValueFromSOAPObject(result, "MinkWeightId"));
        assertEquals("2", WebserviceHelper.getValueFromSOAPObject((SoapObject) result.getProperty("Farmer"), "FarmerId"));
    }

    @Test
    public void aFaultReachesTheScreenAsItsText() {
        String error = WebserviceHelper.checkSOAPResponse(activity, call("GetInvoices", "1"));
        // The error text is passed as the assertion message, so a failure shows what came back.
        assertTrue(error, error.contains("The method GetInvoices does not exist."));
    }

    @Test
    public void aRefusedCallGivesTheServersMessage() {
        // Overwrites the saved service password, so the login that call() builds is refused.
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_ws_password), "guessed");
        assertEquals("The service user or password is wrong.", WebserviceHelper.checkSOAPResponse(activity, call("GetMessages", "1")));
    }

    @Test
    public void anUnreachableServerGivesTheConnectionMessage() {
        // Nothing is expected to listen on port 1 of the loopback address, so the connection fails
        // before the empty request matters.
        SoapObject response = WebserviceHelper.sendSOAPRequest("GetMessages", new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "GetMessages"), "http://127.0.0.1:1/gtcservice.svc");
        assertEquals(string(R.string.could_connect_to_the_server), WebserviceHelper.checkSOAPResponse(activity, response));
    }
}
