/*
 * Describes one row of a form-like list: a header label, its text or hint, an input type, an
 * optional button image, a checkbox state and a text colour. Each constructor fills one
 * combination of these, and fields it skips keep their defaults, so editable starts true and
 * inputType and textColor start at 0. The static helpers find rows by header text. The lookups
 * compare headers literally, while setValueInItem treats the header as a regular expression and
 * updates every row it matches.
 */
package com.ixvinex.android.feedapp.objects;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CustomItemObject
{
	private String headerText;
	private String text;
	private String hint;
	private int inputType = 0;
	private boolean editable = true;
	private boolean showingButton;
	private boolean isShowingBlackText;
	private boolean isCheckBox;
	private boolean isChecked;
	private int buttonImage;
	private int textColor = 0;

	public CustomItemObject()
	{}

	public CustomItemObject(String headerText, int inputType)
	{
		this.headerText = headerText;
		this.inputType = inputType;
	}

	public CustomItemObject(String headerText, String text, int textColor)
	{
		this.headerText = headerText;
		this.text = text;
		this.textColor = textColor;
	}

	public CustomItemObject(String headerText, String text, boolean showingButton, int buttonImage)
	{
		this.headerText = headerText;
		this.text = text;
		this.showingButton = showingButton;
		this.buttonImage = buttonImage;
	}

	@SuppressWarnings("SameParameterValue")
	public CustomItemObject(String headerText, String text, boolean showingButton, int buttonImage, String hint)
	{
		this.headerText = headerText;
		this.text = text;
		this.showingButton = showingButton;
		this.buttonImage = buttonImage;
		this.hint = hint;
	}

	public CustomItemObject(String headerText, String text, boolean showingButton, int buttonImage, String hint, int inputType)
	{
		this.headerText = headerText;
		this.text = text;
		this.showingButton = showingButton;
		this.buttonImage = buttonImage;
		this.hint = hint;
		this.inputType = inputType;
	}

	@SuppressWarnings("SameParameterValue")
	public CustomItemObject(String headerText, boolean isCheckBox, int buttonImage, boolean isChecked)
	{
		this.headerText = headerText;
		this.isCheckBox = isCheckBox;
		this.buttonImage = buttonImage;
		this.isChecked = isChecked;
	}

	public String getHeaderText()
	{
		return headerText;
	}

	public void setHeaderText(String headerText)
	{
		this.headerText = headerText;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getHint()
	{
		return hint;
	}

	public void setHint(String hint)
	{
		this.hint = hint;
	}

	public int getInputType()
	{
		return inputType;
	}

	public void setInputType(int inputType)
	{
		this.inputType = inputType;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isShowingButton()
	{
		return showingButton;
	}

	public void setShowingButton(boolean showingButton)
	{
		this.showingButton = showingButton;
	}

	public boolean isShowingBlackText()
	{
		return isShowingBlackText;
	}

	public void setShowingBlackText(boolean showingBlackText)
	{
		isShowingBlackText = showingBlackText;
	}

	public int getButtonImage()
	{
		return buttonImage;
	}

	public void setButtonImage(int buttonImage)
	{
		this.buttonImage = buttonImage;
	}

	public boolean isCheckBox()
	{
		return isCheckBox;
	}

	@SuppressWarnings("SameParameterValue")
	public void setCheckBox(boolean checkBox)
	{
		isCheckBox = checkBox;
	}

	public boolean isChecked()
	{
		return isChecked;
	}

	public void setChecked(boolean checked)
	{
		isChecked = checked;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	/**
	 * Returns the first row whose header equals headerName and whose text is neither null nor
	 * empty. A matching row with empty text is skipped, so for rows Size with "" then Size with
	 * "12" the result is "12". Pattern.quote makes characters such as + or ( compare literally.
	 */
	public static String getValueFromItem(ArrayList<CustomItemObject> listData, String headerName)
	{
		for (CustomItemObject obj : listData)
		{
			if (obj.headerText.matches(Pattern.quote(headerName)))
			{
				if (obj.text != null && !obj.text.matches(""))
				{
					return obj.text;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first row whose header exactly equals headerName, or null when none does.
	 */
	public static CustomItemObject getItem(ArrayList<CustomItemObject> listData, String headerName)
	{
		for (CustomItemObject obj : listData)
		{
			if (obj.headerText.matches(Pattern.quote(headerName)))
			{
				return obj;
			}
		}
		return null;
	}

	/**
	 * indexOf relies on equals, which this class does not override, so it gives the position of
	 * the matched object itself; the result is -1 when no header matches.
	 */
	public static int getIndexOfItem(ArrayList<CustomItemObject> listData, String headerName)
	{
		for (CustomItemObject obj : listData)
		{
			if (obj.headerText.matches(Pattern.quote(headerName)))
			{
				return listData.indexOf(obj);
			}
		}
		return -1;
	}

	public static void setValueInItem(ArrayList<CustomItemObject> listData, String headerName, String text)
	{
		for (CustomItemObject obj : listData)
		{
			//if regular expression
			if (obj.headerText.matches(headerName))
			{
				obj.setText(text);
			}
		}
	}
}
