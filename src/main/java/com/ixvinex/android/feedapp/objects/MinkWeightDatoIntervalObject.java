/*
 * Holds one selectable date-interval choice: its interval kind, whether it is selected, and
 * whether it shows a custom range. It also keeps default from and to dates, which stay null until
 * their setters are called. The two-argument constructor leaves the custom-range flag false.
 */
package com.ixvinex.android.feedapp.objects;

import java.util.Date;

public class MinkWeightDatoIntervalObject
{
	private boolean isShowingCustomInterval = false;
	private Date defaultFromDate;
	private Date defaultToDate;
	private DatoInterval datoInterval;
	private boolean isSelected = false;

	public MinkWeightDatoIntervalObject(DatoInterval datoInterval, boolean isSelected)
	{
		this.datoInterval = datoInterval;
		this.isSelected = isSelected;
	}

	/**
	 * This three-argument form is the only constructor that can turn on the custom-range display.
	 */
	public MinkWeightDatoIntervalObject(DatoInterval datoInterval, boolean isShowingCustomInterval, boolean isSelected)
	{
		this.datoInterval = datoInterval;
		this.isSelected = isSelected;
		this.isShowingCustomInterval = isShowingCustomInterval;
	}

	public boolean isShowingCustomInterval()
	{
		return isShowingCustomInterval;
	}

	public void setShowingCustomInterval(boolean showingCustomInterval)
	{
		isShowingCustomInterval = showingCustomInterval;
	}

	public DatoInterval getDatoInterval()
	{
		return datoInterval;
	}

	public void setDatoInterval(DatoInterval datoInterval)
	{
		this.datoInterval = datoInterval;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean selected)
	{
		isSelected = selected;
	}

	public Date getDefaultFromDate()
	{
		return defaultFromDate;
	}

	public void setDefaultFromDate(Date defaultFromDate)
	{
		this.defaultFromDate = defaultFromDate;
	}

	public Date getDefaultToDate()
	{
		return defaultToDate;
	}

	public void setDefaultToDate(Date defaultToDate)
	{
		this.defaultToDate = defaultToDate;
	}

	/**
	 * UserDefined stands apart from the four fixed lengths, which run from one week to one
	 * quarter.
	 */
	public enum DatoInterval
	{
		OneWeek,
		TwoWeeks,
		OneMonth,
		OneQuarter,
		UserDefined
	}
}
