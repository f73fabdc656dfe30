/*
 * File record whose public fields carry the capitalized names setItemFields looks up; FromDate
 * stays service text until parsed.
 */
package com.ixvinex.android.feedapp.objects;

import com.ixvinex.android.feedapp.helpers.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileObject
{
	public String FileId;
	public String FromDate;
	public String Header;
	public String FileName;
	public String FileData;

	public Date getFromDate()
	{
		return Helper.parseWebserviceDateString(FromDate);
	}

	public static void sortList(ArrayList<FileObject> files)
	{
		// Swapped parameters sort by numeric FileId descending: 3, 10, 7 becomes 10, 7, 3.
		Collections.sort(files, (b, a) -> Integer.valueOf(a.FileId) - Integer.valueOf(b.FileId));
	}
}
