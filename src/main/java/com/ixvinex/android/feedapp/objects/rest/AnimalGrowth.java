/*
 * Holds one animal's growth record; getWeightDate turns the raw WeightDate string into a Date
 * through Helper.parseWebserviceDateString.
 */
package com.ixvinex.android.feedapp.objects.rest;

import com.ixvinex.android.feedapp.helpers.Helper;

import java.util.Date;

public class AnimalGrowth
{
	public String WeightDate;
	public int AnimalId;
	public String AnimalName;
	public String Growth;
	public int AvgWeight;
	public String FormattedWeightDate;

	public Date getWeightDate()
	{
		return Helper.parseWebserviceDateString(WeightDate);
	}
}
