/*
 * Gathers the string names used to build and read SOAP requests: object names, per-call property
 * names and service function names. Two helpers build the login objects that accompany requests.
 * loginObject fills a Login object from the web-service username and password in shared
 * preferences plus the device id. farmerLoginObject fills a FarmerLogin object from the given
 * account number and password and adds the push token stored by FCMService when one is present.
 * The property name strings must match what the service expects, since ksoap2 serializes each
 * property under its given name.
 */
package com.ixvinex.android.feedapp.utilities;

import android.app.Activity;

import com.ixvinex.android.feedapp.R;
import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;

import org.ksoap2.serialization.SoapObject;

public class LocalWebserviceUtility
{
	/**
	 * Names of the top-level SOAP objects built by the two factory methods below.
	 */
	public interface ObjectName
	{
		String FarmerLogin = "FarmerLogin";
		String Login = "Login";
		String Request = "Request";
	}

	public interface LoginObjectProperty
	{
		String DeviceId = "DeviceId";
		String Password = "Password";
		String User = "User";
		String FarmerId = "FarmerId";
		String MinkWeightId = "MinkWeightId";
	}

	/**
	 * Used only by farmerLoginObject within this class.
	 */
	private interface FarmerLoginProperty
	{
		String AccountNo = "AccountNo";
		String Password = "Password";
		String DeviceToken = "DeviceToken";
		String OperatingSystem = "OperatingSystem";
	}

	public interface FunctionName
	{
		String GetFeedOrders = "GetFeedOrders";
		String GetSilosForFarmer = "GetSilosForFarmer";
		/**
		 * The sent function name carries a "_v2" suffix, unlike its constant name.
		 */
		String AddFeedOrder = "AddFeedOrder_v2";
		String SetMessageRead = "SetMessageRead";
		String GetMessages = "GetMessages";
		String GetFile = "GetFile";
		String GetFiles = "GetFiles";
		String ChangeFarmerPassword = "ChangeFarmerPassword";
		String CheckFarmerLogin = "CheckFarmerLogin";
		String GetProducts = "GetProducts";
	}

	public interface AddFeedOrderProperty
	{
		String ProductId = "ProductId";
		String ExpectedDeliveryTime = "ExpectedDeliveryTime";
		String SiloId = "SiloId";
		String Quantity = "Quantity";
		String OrderDate = "OrderDate";
	}

	public interface GetSilosForFarmerProperty
	{
		String FarmerId = "FarmerId";
		String Silos = "Silos";
	}

	public interface GetFeedOrdersProperty
	{
		String FarmerId = "FarmerId";
		String NoOfOrders = "NoOfOrders";
	}

	public interface GetMessagesProperty
	{
		String FarmerId = "FarmerId";
		String Messages = "Messages";
	}

	public interface SetMessageReadProperty
	{
		String FarmerId = "FarmerId";
		String MessageId = "MessageId";
		String IsRead = "IsRead";
	}

	public interface GetFileProperty
	{
		String FarmerId = "FarmerId";
		String FileId = "FileId";
		String File = "File";
	}

	public interface GetFilesProperty
	{
		String FarmerId = "FarmerId";
		String Files = "Files";
	}

	public interface ChangeFarmerPassword
	{
		String FarmerId = "FarmerId";
		String OldPassword = "OldPassword";
		String NewPassword = "NewPassword";
	}

	/**
	 * Reads credentials saved earlier in shared preferences, so they must be stored under
	 * key_ws_username and key_ws_password before this is called. The empty namespace string is
	 * passed straight to the SoapObject.
	 */
	public static SoapObject loginObject(Activity activity)
	{
		FileHelper fileHelper = new FileHelper(activity);

		String usernameKey = activity.getString(R.string.key_ws_username);
		String passwordKey = activity.getString(R.string.key_ws_password);

		SoapObject loginObject = new SoapObject("", ObjectName.Login);
		loginObject.addProperty(LoginObjectProperty.User, fileHelper.getPropertyFromSharedPreferences(usernameKey));
		loginObject.addProperty(LoginObjectProperty.Password, fileHelper.getPropertyFromSharedPreferences(passwordKey));
		loginObject.addProperty(LoginObjectProperty.DeviceId, Helper.getDeviceId(activity.getApplicationContext()));

		return loginObject;
	}

	/**
	 * The properties are added in a fixed order, and DeviceToken is appended last and only when a
	 * token exists.
	 */
	public static SoapObject farmerLoginObject(Activity activity, String accountNo, String password)
	{
		FileHelper fileHelper = new FileHelper(activity);

		SoapObject farmerLoginObject = new SoapObject("", ObjectName.FarmerLogin);
		farmerLoginObject.addProperty(FarmerLoginProperty.AccountNo, accountNo);
		farmerLoginObject.addProperty(FarmerLoginProperty.Password, password);
		farmerLoginObject.addProperty(FarmerLoginProperty.OperatingSystem, "Android");

		// The token is written by FCMService.onNewToken, so it is missing until Firebase has
		// issued one.
		String token = fileHelper.getPropertyFromSharedPreferences(activity.getString(R.string.key_fcm_token));
		// An absent or empty token omits the DeviceToken property entirely rather than sending an
		// empty value.
		if (token != null && !token.matches(""))
			farmerLoginObject.addProperty(FarmerLoginProperty.DeviceToken, token);

		return farmerLoginObject;
	}
}
