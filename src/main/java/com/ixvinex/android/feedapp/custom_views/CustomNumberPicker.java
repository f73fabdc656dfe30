package com.ixvinex.android.feedapp.custom_views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvinex.android.feedapp.R;

import java.util.regex.Pattern;

/**
 * Custom In-House Number Picker, which uses two buttons and a TextView to
 * keep track of the current value.
 */
public class CustomNumberPicker implements View.OnClickListener
{
    // Views forming the Custom Number Picker Object
    private TextView textView;
    private Button btnLeft, btnRight;
    // Min and max values the picker can assume
    private int min, max;

    /**
     * Sets up the View.
     *
     * @param activity - Activity handling this Custom Number Picker
     * @param resource - R.id of the View containing the picker
     * @param initValue - Initial value of the picker
     * @param min - Minimum value of the picker
     * @param max - Maximum value of the picker
     */
    public void setupCustomNumberPicker(Activity activity, int resource,
                                        int initValue, int min, int max)
    {
        // Extracts the whole view
        View numberPicker = activity.findViewById(resource);

        // Extracts all its elements (Buttons and TextView) and stores them locally
        textView = numberPicker.findViewById(R.id.text);
        btnLeft = numberPicker.findViewById(R.id.minus);
        btnRight = numberPicker.findViewById(R.id.plus);

        // Adds the OnClickListener to the Buttons to be this very class
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        // Sets the minimum and maximum values
        this.min = min;
        this.max = max;
        // Sets the initial value
        setValue(initValue);
    }

    public int getValue()
    {
        // Return the TextView's value
        String textVal = textView.getText().toString().split(Pattern.quote(":"))[0];
        return Integer.valueOf(textVal);
    }

    public void setValue(int newValue)
    {
        // If the value is in the range of the min and max
        if (newValue >= min && newValue <= max)
            // Set the TextView's text to be that
            textView.setText(String.valueOf(newValue) + ":00");
    }

    @Override
    public void onClick(View v)
    {
        // Get the current value
        int curVal = getValue();

        // If the left button was pressed and we're not at the minimum
        if (v == btnLeft)
        {
            if (curVal != min)
                // Decrement the count
                curVal--;
        }
        // If the right button was pressed and we're not at the maximum
        else if (v == btnRight)
        {
            if (curVal != max)
                // Increment the count
                curVal++;
        }

        // Set the new value
        setValue(curVal);
    }
}
