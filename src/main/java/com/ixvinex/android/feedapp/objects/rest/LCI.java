package com.ixvinex.android.feedapp.objects.rest;

/**
 * A weighing unit, known by its mac address. The selection is the row's check mark in the app; the server never sends it.
 */
public class LCI
{
	public String IdString;
	public String Description;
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
