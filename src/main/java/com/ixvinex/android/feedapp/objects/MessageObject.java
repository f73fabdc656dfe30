/*
 * Message record whose public fields match service property names; IsExtended starts true and
 * IsClicked false.
 */
package com.ixvinex.android.feedapp.objects;

import com.ixvinex.android.feedapp.helpers.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MessageObject
{
	public String MessageId;
	public String FromDate;
	public String Header;
	public String Message;
	public Boolean IsRead;
	public Boolean IsExtended = true;
	public Boolean IsClicked = false;

	public Date getFromDate()
	{
		return Helper.parseWebserviceDateString(FromDate);
	}

	public static void sortList(ArrayList<MessageObject> messages)
	{
		// Swapped parameters sort by numeric MessageId descending: 2, 9, 5 becomes 9, 5, 2;
		// non-numeric ids make Integer.valueOf throw.
		Collections.sort(messages, (b, a) -> Integer.valueOf(a.MessageId) - Integer.valueOf(b.MessageId));
	}
}
