package com.ixvinex.android.feedapp.objects;

/**
 * One header and text row of an order's details. The text may be null.
 */
public class OrderDetailObject extends ListObject
{
	public OrderDetailObject(String header, String text)
	{
		super(header, text);
	}
}
