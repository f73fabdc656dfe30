package com.ixvinex.android.feedapp.objects;

/**
 * One header and text row of a details list. The text may be null.
 */
public class OrderDetailObject
{
	private String header;
	private String text;

	public OrderDetailObject(String header, String text)
	{
		this.header = header;
		this.text = text;
	}

	public String getHeader()
	{
		return header;
	}

	public String getText()
	{
		return text;
	}
}
