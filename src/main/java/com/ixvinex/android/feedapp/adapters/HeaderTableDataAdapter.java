/*
 * Supplies header cells for the sortable table from a list of titles, one per column index, and
 * offers an equal-width column model to pair with it. Each header inflates table_view_header and
 * auto-sizes its text between 12 sp and maxTextSize.
 */
package com.ixvinex.android.feedapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sortabletableview.recyclerview.TableHeaderAdapter;
import com.sortabletableview.recyclerview.model.TableColumnWeightModel;
import com.ixvinex.android.feedapp.R;

import java.util.List;

public class HeaderTableDataAdapter  extends TableHeaderAdapter {
    private Context context;
    public int maxTextSize;
    public List<String> headers;


    /**
     * Gives each of the count columns weight 1, so for a count of 3 each column takes a third of
     * the width.
     */
    public static TableColumnWeightModel getColumnModel(int count) {
        TableColumnWeightModel columnModel = new TableColumnWeightModel(count);
        for (int i = 0; i < count; i++) {
            columnModel.setColumnWeight(i, 1);
        }
        return columnModel;
    }

    public HeaderTableDataAdapter(Context context, int maxTextSize, List<String> headers) {
        super(context);
        this.context = context;
        this.maxTextSize = maxTextSize;
        this.headers = headers;
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        View view = null;
        // Columns beyond the list get no view: with 3 headers, column 3 fails the test 2 >= 3 and
        // null is returned.
        if(this.headers.size() - 1 >= columnIndex) {
            view = this.renderHeader(this.headers.get(columnIndex));
        }
        return view;
    }

    @SuppressLint("RestrictedApi")
    private View renderHeader(String header)
    {
        LayoutInflater layoutInflater =
                (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.table_view_header, null);
        AppCompatTextView textView = view.findViewById(R.id.textView);
        textView.setText(header);
        // Uniform auto-sizing steps by 1 sp from 12 up to maxTextSize; Android rejects a maximum
        // that is not above the minimum, so maxTextSize must exceed 12.
        textView.setAutoSizeTextTypeUniformWithConfiguration(12, this.maxTextSize, 1,TypedValue.COMPLEX_UNIT_SP);
        return view;
    }
}
