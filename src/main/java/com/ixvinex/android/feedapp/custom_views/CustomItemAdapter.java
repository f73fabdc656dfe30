package com.ixvinex.android.feedapp.custom_views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvinex.android.feedapp.R;
import com.ixvinex.android.feedapp.objects.CustomItemObject;

import java.util.ArrayList;

/**
 * Custom Adapter class, used to feed the views with content, and to serve
 * as the basis for list views.
 */
public class CustomItemAdapter extends ArrayAdapter<CustomItemObject>
{
    // ArrayList storing all the objects
    public ArrayList<CustomItemObject> customItemObjectArrayList;
    // View.OnClickListener object to listen to all clicks of the buttons on each row
    private View.OnClickListener onClickListener;
    private Activity activity;                          // Activity containing this object

    /**
     * Constructor.
     * @param activity - The activity this Adapter is bound to (needed for
     *                 inflating and getting resources)
     * @param values - List of CustomItemObjects to lay into the custom view
     * @param onClickListener - The OnClickListener to listen to every
     *                        row clicking the button, and to provide
     *                        an actionable method to the activity
     */
    public CustomItemAdapter (Activity activity,
                              ArrayList<CustomItemObject> values,
                              View.OnClickListener onClickListener)
    {
        // Calls the basis' class constructor
        super(activity, R.layout.row_custom_item_object, values);
        // Fills in all the necessary data
        this.activity = activity;
        this.onClickListener = onClickListener;
        customItemObjectArrayList = values;
    }

    /**
     * Method used to retrieve each view, always inflating a new one.
     * @param position - The position of the view, in order
     * @param convertView - The recycled View (not reused, a new one is inflated)
     * @param parent - The parent ViewGroup retrieving the View
     * @return The filled-in and ready to go View
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent)
    {
        // Retrieve the standard inflater...
        LayoutInflater layoutInflater = (LayoutInflater)
                activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // ...and from it, retrieve the View...
        convertView = layoutInflater.inflate(R.layout.row_custom_item_object, null);
        // ...and get a ViewHolder, a class to store values on the elements you want to retrieve...
        ViewHolder holder = new ViewHolder();
        // ...and store the TextView and Button objects on the holder...
        holder.tvHeader = convertView.findViewById(R.id.tvHeader);
        holder.btnSearch = convertView.findViewById(R.id.btnSearch);
        holder.etText = convertView.findViewById(R.id.etText);
        // ...and finally store this holder into the returning view's tag
        convertView.setTag(holder);

        // Get the object from the array list
        CustomItemObject customItemObject = customItemObjectArrayList.get(position);

        // Set the search button's tag to be the object's header text
        holder.btnSearch.setTag(customItemObject.getHeaderText());
        // Add the OnClickListener to the search button
        holder.btnSearch.setOnClickListener(onClickListener);
        // Set the header's text to be the object's headerText possessed
        holder.tvHeader.setText((customItemObject.getHeaderText() != null) ?
                customItemObject.getHeaderText() : "");
        // Store the keyboard type to be what the object specifies
        holder.etText.setInputType((customItemObject.getInputType() != 0) ?
                customItemObject.getInputType() : InputType.TYPE_CLASS_TEXT);
        // Set the edit text view's typeface to the default font
        holder.etText.setTypeface(Typeface.DEFAULT);
        // Text to be laid into the text view to be the object's actual text
        // possessed, after check for null
        holder.etText.setText((customItemObject.getText() != null) ?
                (customItemObject.getText().matches("")) ?
                        "" : customItemObject.getText() : "");
        // Make the keyboard include a done button
        holder.etText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Set the text view's hint text to be the object's specified hint
        holder.etText.setHint((customItemObject.getHint() != null) ?
                customItemObject.getHint() : "");
        // If the object has a set text color
        if (customItemObject.getTextColor() != 0)
            // Use that one
            holder.etText.setTextColor(customItemObject.getTextColor());
        // Otherwise
        else
            // Default color is black
            holder.etText.setTextColor(Color.BLACK);
        // If the option for black text is enabled
        if (customItemObject.isShowingBlackText())
        {
            // Make it have no shadow
            holder.tvHeader.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            // Make it also not have any distinguishable color to do contrast
            holder.tvHeader.setTextColor(Color.BLACK);
        }
        // Otherwise
        else
        {
            // It has the default text shadow layer
            holder.tvHeader.setShadowLayer(5, 1, 1, Color.BLACK);
            // And it sets the header's text as white
            holder.tvHeader.setTextColor(Color.WHITE);
        }

        // If the object should be editable
        if (customItemObject.isEditable())
        {
            // If the edit text has no tag stored
            if (holder.etText.getTag() == null)
                // Stores the KeyListener for further retrieval
                holder.etText.setTag(holder.etText.getKeyListener());

            // Makes it editable using the previously stored KeyListener
            holder.etText.setKeyListener((KeyListener) holder.etText.getTag());
        }
        // Otherwise
        else
        {
            // Stores the KeyListener as a tag on the edit text
            // for further retrieval
            holder.etText.setTag(holder.etText.getKeyListener());
            // Makes the edit text not editable
            holder.etText.setKeyListener(null);
        }

        // Add a TextWatcher to the edit text
        // On the onTextChanged method, update the object's text
        holder.etText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Set the object's actual text
                customItemObjectArrayList.get(position).setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // If the object is checkbox-type
        if (customItemObject.isCheckBox())
        {
            // Hide the text view
            holder.etText.setVisibility(View.GONE);

            // Align the button to the left side
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) holder.btnSearch.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.leftMargin = Math.round(activity.getResources().
                    getDimension(R.dimen.item_object_margin));

            // Set the button's new params
            holder.btnSearch.setLayoutParams(layoutParams);

            // Uses the button as a checkbox
            if (customItemObject.isChecked())
                holder.btnSearch.setImageResource(customItemObject.getButtonImage());
            else
                holder.btnSearch.setImageResource(0);
        }
        // Otherwise
        else
        {
            // Makes the text view visible
            holder.etText.setVisibility(View.VISIBLE);

            // If the object should be showing a button
            if (customItemObject.isShowingButton())
            {
                // Shrink the text view's right margin to leave room for the button
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) holder.etText.getLayoutParams();
                layoutParams.rightMargin = (int) activity.getResources().
                        getDimension(R.dimen.item_object_margin_tiny);

                // Set the text view's new params
                holder.etText.setLayoutParams(layoutParams);

                // Makes the button visible
                holder.btnSearch.setVisibility(View.VISIBLE);
                // Sets the object's image as the button's image
                holder.btnSearch.setImageResource(customItemObject.getButtonImage());
            }
            // Otherwise
            else
            {
                // Align the param
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) holder.etText.getLayoutParams();
                layoutParams.rightMargin = (int) activity.getResources().
                        getDimension(R.dimen.item_object_margin);

                // Set the text view's new params
                holder.etText.setLayoutParams(layoutParams);

                // Set the button not to be displayed as it shouldn't show any
                holder.btnSearch.setVisibility(View.GONE);
            }
        }

        // Return the completed View
        return convertView;
    }

    /**
     * Class used to store and retrieve the Views' internal elements.
     */
    private class ViewHolder
    {
        // Custom Views stored within each view
        TextView tvHeader;
        ImageButton btnSearch;
        EditText etText;
    }
}
