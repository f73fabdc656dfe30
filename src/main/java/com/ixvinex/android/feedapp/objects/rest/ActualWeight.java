/*
 * Carries an array of WeightInfo readings plus two string fields.
 */
package com.ixvinex.android.feedapp.objects.rest;

public class ActualWeight
{
	public WeightInfo[] WeightInfos;
	public String LciName;
	public String DataRecieved;
}
