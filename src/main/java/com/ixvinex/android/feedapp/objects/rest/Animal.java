package com.ixvinex.android.feedapp.objects.rest;

/**
 * An animal of the farm and the cage it is in. The selection is the row's check mark in the app; the server never sends it.
 */
public class Animal
{
	public int Id;
	public String Name;
	public String CageName;
	private transient boolean selected;

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
