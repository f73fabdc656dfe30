package com.ixvinex.android.feedapp.objects.rest;

/**
 * An unread alarm of one animal. The selection is the row's check mark in the app; the server never sends it.
 */
public class Alarm
{
	public int AlarmId;
	public String Animal;
	public String AlarmType;
	public String AlarmValue;
	public String Occured;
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
