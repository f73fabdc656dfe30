/*
 * Presents AverageWeight rows in a three-column sortable table: weighing date, then male and
 * female weight. Cells inflate table_view_cell with one text view. Each bind looks the row up by
 * index, writes that column's text, then sets a stripe background that alternates by row.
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
import com.ixvinex.android.feedapp.objects.rest.AverageWeight;

import java.util.Date;
import java.util.List;

public class AverageWeightTableDataAdapter extends TableDataAdapter<AverageWeight, AverageWeightTableDataAdapter.ViewHolder> {

    /**
     * Caches the cell's text view, found once at creation.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    private List<AverageWeight> data;
    private Context context;

    public AverageWeightTableDataAdapter(Context context, List<AverageWeight> data) {
        super(context, data);
        this.context = context;
        this.data = data;
    }

    /**
     * Stripes by row parity alone: rows 0 and 2 share style_item, and row 1 uses style_item_2.
     */
    private void setBackground(AverageWeight averageWeight, TextView tv, int position)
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
            // Inflated without a parent; when the inflater service is missing this returns null
            // instead.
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

        AverageWeight averageWeight = getRowData(rowIndex);
        switch (columnIndex) {
            case 0:
                // The service date is parsed and shown as day-month-year only, dropping any time
                // part.
                Date date = Helper.parseWebserviceDateString(averageWeight.WeightDate);
                cellViewHolder.textView.setText(Helper.formatDate(date, "dd-MM-yyyy"));
                break;
            case 1:
                // No rounding or unit is added; the weight text is whatever String.valueOf
                // produces.
                cellViewHolder.textView.setText(String.valueOf(averageWeight.MaleWeight));
                break;
            case 2:
                cellViewHolder.textView.setText(String.valueOf(averageWeight.FemaleWeight));
                break;
        }
        // Runs for every column after the text, so each cell in a row gets the same stripe.
        setBackground(averageWeight, cellViewHolder.textView, rowIndex);
    }
}
