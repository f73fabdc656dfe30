package com.ixvinex.android.feedapp.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sortabletableview.recyclerview.TableDataAdapter;
import com.ixvinex.android.feedapp.R;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.objects.rest.AnimalGrowth;

import java.util.Date;
import java.util.List;

/**
 * Two-column growth table. Column 0 shows either the weigh date or the animal name; the
 * constructor decides which, once.
 */
public class AnimalGrowthTableDataAdapter extends TableDataAdapter<AnimalGrowth, AnimalGrowthTableDataAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    private List<AnimalGrowth> data;
    private Context context;
    /**
     * Defaults to false, so the two-argument constructor shows animal names in column 0.
     */
    private boolean showDates = false;

    public AnimalGrowthTableDataAdapter(Context c, List<AnimalGrowth> d, boolean sd) {
        super(c,d);
        this.context = c;
        this.data = d;
        this.showDates = sd;
    }

    public AnimalGrowthTableDataAdapter(Context c, List<AnimalGrowth> d) {
        super(c,d);
        this.context = c;
        this.data = d;
    }

    private void setBackground(AnimalGrowth ai, TextView tv, int position)
    {
        if(position % 2 == 0)
            tv.setBackgroundResource(R.drawable.style_item);
        else
            tv.setBackgroundResource(R.drawable.style_item_2);
    }

    private View getView()
    {
        LayoutInflater layoutInflater =
                (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutInflater != null)
        {
            return layoutInflater.inflate(R.layout.table_view_cell, null);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateCellViewHolder(int i, ViewGroup viewGroup, int i1) {
        return new ViewHolder(getView());
    }

    @Override
    public void onBindCellViewHolder(ViewHolder cellViewHolder, int i, int columnIndex) {

        AnimalGrowth ai = getRowData(i);
        switch (columnIndex) {
            case 0:
                if(showDates) {
                    // The web service date string is parsed and shown as day-month-year only; the
                    // time of day is dropped.
                    Date date = Helper.parseWebserviceDateString(ai.WeightDate);
                    cellViewHolder.textView.setText(Helper.formatDate(date, "dd-MM-yyyy"));
                }
                else {
                    cellViewHolder.textView.setText(ai.AnimalName);
                }
                break;
            case 1:
                // A null Growth is shown as "-" so the cell is never left blank.
                cellViewHolder.textView.setText(ai.Growth == null ? "-" : ai.Growth);
                break;
        }
        // Stripes by row index only, the same as the other table adapters, whichever column is
        // bound.
        setBackground(ai, cellViewHolder.textView, i);
    }
}
