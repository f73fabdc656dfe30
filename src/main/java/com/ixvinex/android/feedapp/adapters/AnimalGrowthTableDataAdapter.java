/*
 * Binds AnimalGrowth rows into a two-column sortable table whose first column is either the animal
 * name or the weighing date, fixed for each adapter instance by the constructor flag. Cells are
 * inflated from table_view_cell with one text view. Binding reads the row from the base adapter,
 * fills the column's text and then applies a stripe background that alternates by row index. The
 * second column shows the growth value, or a dash when it is missing.
 */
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
     * Defaults to false, so the two-argument constructor yields a name column rather than a date
     * column.
     */
    private boolean showDates = false;

    public AnimalGrowthTableDataAdapter(Context context, List<AnimalGrowth> data, boolean showDates) {
        super(context, data);
        this.context = context;
        this.data = data;
        this.showDates = showDates;
    }

    public AnimalGrowthTableDataAdapter(Context context, List<AnimalGrowth> data) {
        super(context, data);
        this.context = context;
        this.data = data;
    }

    /**
     * The stripe depends only on row parity: rows 0, 2 and 4 use style_item, and rows 1, 3 and 5
     * use style_item_2.
     */
    private void setBackground(AnimalGrowth animalGrowth, TextView tv, int position)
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
    public void onBindCellViewHolder(ViewHolder cellViewHolder, int rowIndex, int columnIndex) {

        AnimalGrowth animalGrowth = getRowData(rowIndex);
        switch (columnIndex) {
            case 0:
                if(showDates) {
                    // The service date string is parsed and reformatted as day-month-year, so only
                    // the calendar day is shown.
                    Date date = Helper.parseWebserviceDateString(animalGrowth.WeightDate);
                    cellViewHolder.textView.setText(Helper.formatDate(date, "dd-MM-yyyy"));
                }
                else {
                    cellViewHolder.textView.setText(animalGrowth.AnimalName);
                }
                break;
            case 1:
                // A null growth is shown as "-" so that missing data still fills the cell.
                cellViewHolder.textView.setText(animalGrowth.Growth == null ? "-" : animalGrowth.Growth);
                break;
        }
        setBackground(animalGrowth, cellViewHolder.textView, rowIndex);
    }
}
