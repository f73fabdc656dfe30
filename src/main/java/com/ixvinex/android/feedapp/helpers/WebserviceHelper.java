/*
 * Wraps two ways of reaching a backend: blocking SOAP calls through ksoap2, and asynchronous REST
 * GET and POST calls through a Volley queue that each instance owns. sendSOAPRequest returns one
 * of three things: the response body, a one-property object standing for a SOAP fault, or null on
 * any failure. checkSOAPResponse turns that result into an empty string for success or an error
 * text, and setItemFields and getValueFromSOAPObject read data out of it. REST requests all carry
 * the same tag so they can be cancelled together, and getRESTExceptionMessage reads their JSON
 * error bodies.
 */
package com.ixvinex.android.feedapp.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvinex.android.feedapp.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebserviceHelper
{
	public static String SOAP_NAMESPACE = "http://gtc.example";
	public static String REST_URL = "https://api.example/api/app/";
	public static String SOAP_URL = "https://soap.example/gtcservice.svc";

	private RequestQueue requestQueue;
	/**
	 * Each call's SOAP action is this prefix with the requested method name appended.
	 */
	private static String SOAP_ACTION = "http://gtc.example/IGtcService/";
	// Volley matches tags by identity, so every request and cancel uses this one boxed 222.
	public static final Object REQUEST_TAG = 222;

	public WebserviceHelper(Context context)
	{
		// The queue is built here, so a request sent right after construction has it.
		requestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Copies SOAP properties into the public fields of objToPopulate, matching each field to a
	 * property by name.
	 */
	public static void setItemFields(SoapObject objFromXml, Object objToPopulate)
	{
		HashMap<String, Object> fieldsKeyValue = new HashMap<>();
		// Property names become map keys, so a repeated name keeps only its last value.
		for (int i = 0; i < objFromXml.getPropertyCount(); i++)
		{
			PropertyInfo pi = new PropertyInfo();
			objFromXml.getPropertyInfo(i, pi);
			fieldsKeyValue.put(pi.getName(), pi.getValue());
		}

		// getFields yields only public fields, including inherited ones, so private fields are
		// never filled.
		Field[] fields = objToPopulate.getClass().getFields();

		for (Field field : fields)
		{
			String fieldName = field.getName();

			String fieldFirstCharacter = fieldName.substring(0, 1);
			String fieldNameWithoutFirstCharacter = fieldName.substring(1);
			// The SOAP name is the field name with its first letter upper-cased: field fileId
			// looks up FileId, and a field already named FileId stays FileId.
			String soapFieldName = fieldFirstCharacter.toUpperCase() + fieldNameWithoutFirstCharacter;

			Object soapFieldValue = fieldsKeyValue.get(soapFieldName);
			// A field keeps its current value when no property matches it or its type is not
			// String, Integer, Boolean or Double.
			if (soapFieldValue != null)
			{
				try
				{
					if (field.getType() == String.class)
					{
						String inputString = String.valueOf(soapFieldValue);
						//if it is an empty SOAP object
						if (!inputString.equals("anyType{}"))
						{
							field.set(objToPopulate, inputString);
						}
					}
					else if (field.getType() == Integer.class)
					{
						String str = String.valueOf(soapFieldValue);
						// A value that is not a whole number makes Integer.valueOf throw, and the
						// empty catch below leaves the field unchanged.
						field.set(objToPopulate, Integer.valueOf(str));
					}
					else if (field.getType() == Boolean.class)
					{
						field.set(objToPopulate, false);
						// Boolean.valueOf gives true only for the text true in any letter case;
						// any other text gives false.
						Boolean value = Boolean.valueOf(String.valueOf(soapFieldValue));
						field.set(objToPopulate, value);
					}
					else if (field.getType() == Double.class)
					{
						Double value = Double.valueOf(String.valueOf(soapFieldValue));
						field.set(objToPopulate, value);
					}
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}

	/**
	 * Returns the property's text, or null when that text is the empty-object marker anyType{} or
	 * when reading the property fails in any way.
	 */
	public static String getValueFromSOAPObject(SoapObject soapResponse, String value)
	{
		try
		{
			String valueStr = soapResponse.getProperty(value) != null ? soapResponse.getProperty(value).toString() : null;
			if (!valueStr.equals("anyType{}"))
			{
				return soapResponse.getProperty(value).toString();
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns an empty string on success, otherwise an error text: the connection string resource
	 * for a null response, the fault text built by sendSOAPRequest, ErrorMessage when Success is
	 * not true, or the exception message when the response has an unexpected shape.
	 */
	public static String checkSOAPResponse(Activity activity, SoapObject soapResponse)
	{
		try
		{
			if (soapResponse != null)
			{
				// a fault response starts with "Exception"
				int exceptionIndex = soapResponse.getProperty(0).toString().indexOf("Exception");
				// A fault object from sendSOAPRequest has the first property Exception=..., which
				// puts the index at 0; any other result, -1 or above 0, goes on to the Success
				// check.
				if (exceptionIndex != 0)
				{
					SoapObject subSoap = (SoapObject) soapResponse.getProperty(0);
					try
					{
						// Success may sit one level deeper. If the inner first property is not an
						// object, the cast fails and the outer sub-object is used.
						subSoap = (SoapObject) subSoap.getProperty(0);
					}
					catch (Exception ignored)
					{
					}
					if (Boolean.valueOf(subSoap.getProperty("Success").toString()))
					{
						return "";
					}
					else
					{
						return subSoap.getProperty("ErrorMessage").toString();
					}
				}
				else
				{
					return soapResponse.getProperty(0).toString();
				}
			}
			else
			{
				return activity.getString(R.string.could_connect_to_the_server);
			}
		}
		catch (Exception ex)
		{
			return ex.getMessage();
		}
	}

	/**
	 * Blocks the calling thread for up to the 60000 ms transport timeout and returns the response
	 * body, a synthetic fault object, or null.
	 */
	public static SoapObject sendSOAPRequest(String requestMethodName, SoapObject request, String SOAPUrl)
	{
		HttpTransportSE transportSE;
		SoapObject soapResponse;
		try
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			new MarshalBase64().register(envelope); // serialization
			envelope.dotNet = true;
			envelope.implicitTypes = true;

			envelope.setAddAdornments(false);
			transportSE = new HttpTransportSE(SOAPUrl, 60000);
			// debug must stay on, because the request and response dumps logged below are only
			// recorded in debug mode.
			transportSE.debug = true;

			// This system property applies to the whole process, so it turns off HTTP keep-alive
			// for other connections as well.
			System.setProperty("http.keepAlive", "false");

			String soapActionWithMethod = SOAP_ACTION + requestMethodName;
			transportSE.call(soapActionWithMethod, envelope);

			if (envelope.bodyIn instanceof SoapFault)
			{
				String str = ((SoapFault) envelope.bodyIn).faultstring;
				String responseError = str + "\n\n";
				// The fault becomes a single property named Exception whose value starts with
				// Exception=, which is the form checkSOAPResponse detects.
				soapResponse = new SoapObject("", "");
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("Exception");
				propertyInfo.setValue("Exception=" + responseError);
				soapResponse.addProperty(propertyInfo);
			}
			else
			{
				soapResponse = (SoapObject) envelope.bodyIn;
			}
		}
		catch (Exception ex)
		{
			// Any transport, parsing or cast failure returns null, and checkSOAPResponse reports
			// null as a connection problem.
			return null;
		}
		// The dumps are logged only when the call completes without an exception.
		Log.d("[REQUEST]", transportSE.requestDump);
		Log.d("[RESPONSE]", transportSE.responseDump);
		return soapResponse;
	}

	public RequestQueue getRequestQueue()
	{
		return requestQueue;
	}

	/**
	 * Sends a GET to RESTUrl + methodName. The "Tarp" header is written into the caller's map on
	 * each getHeaders call, so headers must be mutable and not null.
	 */
	public void getRESTRequest(String RESTUrl, String methodName, final HashMap<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener)
	{
		StringRequest request = new StringRequest(Request.Method.GET, RESTUrl + methodName, listener, errorListener)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				headers.put("Tarp", "YOUR_API_KEY");
				return headers;
			}
		};
		// The timeout starts at 30000 ms with one retry, and a backoff multiplier of 1 doubles the
		// retry's timeout to 60000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
		// The shared tag lets every request made here be cancelled at once with
		// cancelAll(REQUEST_TAG).
		request.setTag(REQUEST_TAG);
		requestQueue.add(request);
	}

	/**
	 * Same as getRESTRequest but sent as POST, with the same header written into the caller's map,
	 * the same retry policy and the shared tag.
	 */
	public void postRESTRequest(String RESTUrl, String methodName, final HashMap<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener)
	{
		StringRequest request = new StringRequest(Request.Method.POST, RESTUrl + methodName, listener, errorListener)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				headers.put("Tarp", "YOUR_API_KEY");
				return headers;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
		request.setTag(REQUEST_TAG);
		requestQueue.add(request);
	}

	/**
	 * The input must parse as a JSON object with an ExceptionMessage member; otherwise the parse
	 * or the get call throws.
	 */
	public String getRESTExceptionMessage(String inputJsonObject)
	{
		JsonParser jsonParser = new JsonParser();
		JsonObject response = jsonParser.parse(inputJsonObject).getAsJsonObject();

		return response.get("ExceptionMessage").getAsString();
	}

}
