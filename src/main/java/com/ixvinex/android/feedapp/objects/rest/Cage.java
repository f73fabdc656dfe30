/*
 * Plain holder for a cage's numeric id, name and description.
 */
package com.ixvinex.android.feedapp.objects.rest;

public class Cage
{
	public int Id;
	public String Name;
	public String Description;
}
