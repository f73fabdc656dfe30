/*
 * Holds one menu entry: a title, an image resource, an image shape, an id, an enabled flag that
 * starts true, and an optional bubble count that starts null.
 */
package com.ixvinex.android.feedapp.objects;

import java.util.ArrayList;

public class CustomMenuObject
{
	public enum ImageFormat
	{
		GREATER_WIDTH,
		GREATER_HEIGHT,
		EQUAL
	}

	private int id;
	private String title;
	private int image;
	private ImageFormat imageFormat;
	private boolean enabled = true;
	private Integer bubbleNumber = null;

	public CustomMenuObject(String title, int image, ImageFormat imageFormat, int id)
	{
		this.title = title;
		this.image = image;
		this.id = id;
		this.imageFormat = imageFormat;
	}

	public CustomMenuObject(String title, int image, ImageFormat imageFormat, int id, boolean enabled)
	{
		this.title = title;
		this.image = image;
		this.id = id;
		this.imageFormat = imageFormat;
		this.enabled = enabled;
	}

	public String getTitle()
	{
		return title;
	}

	public int getImage()
	{
		return image;
	}
	public int getId()
	{
		return id;
	}
	public ImageFormat getImageFormat()
	{
		return imageFormat;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public Integer getBubbleNumber()
	{
		return bubbleNumber;
	}

	public void setBubbleNumber(Integer bubbleNumber)
	{
		this.bubbleNumber = bubbleNumber;
	}

	/**
	 * The bubble shows only for a count above zero; null, 0 and negative counts hide it.
	 */
	public boolean showBubble()
	{
		return (bubbleNumber != null && bubbleNumber > 0);
	}

	/**
	 * title is a regular expression matched against each whole title, so characters like ( or +
	 * must be escaped; returns the first match or null.
	 */
	public static CustomMenuObject getCustomMenuObject(ArrayList<CustomMenuObject> menuData, String title)
	{
		for (CustomMenuObject menuObject : menuData)
		{
			if(menuObject.getTitle().matches(title))
			{
				return menuObject;
			}
		}
		return null;
	}
}
