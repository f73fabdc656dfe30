/*
 * Holds one weight reading for a named animal and cage, with alarm and calculated flags.
 */
package com.ixvinex.android.feedapp.objects.rest;

public class AnimalWeight
{
	public int Weight;
	public String WeightDate;
	public boolean AlarmExists;
	public boolean Calculated;
	public String CageName;
	public String AnimalName;
	public String FormattedWeightDate;
}
