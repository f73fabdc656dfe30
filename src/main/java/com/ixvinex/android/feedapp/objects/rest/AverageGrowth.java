/*
 * Holds average growth values for a date, overall and split by gender.
 */
package com.ixvinex.android.feedapp.objects.rest;

public class AverageGrowth
{
	public String WeightDate;
	public String Gender;
	public int FemaleAverageGrowth;
	public int AverageGrowth;
	public int MaleAverageGrowth;
}
