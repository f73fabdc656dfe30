/*
 * Holds one drawer entry of the mink weight screen: the icon and title it shows, the panel layout
 * it controls, which panel kind it is, and a shown flag that callers can toggle.
 */
package com.ixvinex.android.feedapp.objects;

import android.widget.RelativeLayout;

/**
 * One row of the mink weight drawer: a panel, its icon and title, and whether it is shown.
 */
public class MinkWeightDrawerObject
{
	private int icon;
	private String title;
	/**
	 * Refers to the panel view on screen, so changes made through it act on the visible layout.
	 */
	private RelativeLayout relativeLayout;
	private MinkWeightObject.MinkWeightObjectName minkWeightObjectName;
	/**
	 * Starts true, so a new entry counts as shown until setEnabled(false) is called.
	 */
	private boolean enabled = true;

	public MinkWeightDrawerObject(int icon, String title, RelativeLayout relativeLayout, MinkWeightObject.MinkWeightObjectName minkWeightObjectName)
	{
		this.icon = icon;
		this.title = title;
		this.relativeLayout = relativeLayout;
		this.minkWeightObjectName = minkWeightObjectName;
	}

	public int getIcon()
	{
		return icon;
	}

	public String getTitle()
	{
		return title;
	}

	public RelativeLayout getRelativeLayout()
	{
		return relativeLayout;
	}

	public MinkWeightObject.MinkWeightObjectName getMinkWeightObjectName()
	{
		return minkWeightObjectName;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
