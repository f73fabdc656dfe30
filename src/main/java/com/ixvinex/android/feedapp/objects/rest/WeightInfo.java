/*
 * Pairs a cage name with an integer weight, both set by the constructor.
 */
package com.ixvinex.android.feedapp.objects.rest;

public class WeightInfo
{
	public WeightInfo(String cageName, int weight)
	{
		CageName = cageName;
		Weight = weight;
	}

	public String CageName;
	public int Weight;
}
