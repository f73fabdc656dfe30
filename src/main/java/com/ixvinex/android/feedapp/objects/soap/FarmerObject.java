/*
 * Holds a farmer's two ids, name and contact details as public fields with no behaviour.
 */
package com.ixvinex.android.feedapp.objects.soap;

public class FarmerObject
{
	public int FarmerId;
	public int AccountId;

	public String FarmerName;
	public String Address;
	public String Zipcode;
	public String City;
	public String Phone;
	public String CellPhone;
}
