/*
 * Holds average weight values for a date, overall and split by gender.
 */
package com.ixvinex.android.feedapp.objects.rest;

public class AverageWeight
{
    public int FemaleWeight;
    public String WeightDate;
    public int Weight;
    public int MaleWeight;
    public String Gender;
}
