/*
 * Renders a two-column table of WeightInfo rows for the sortable table view. Each cell is a
 * freshly inflated table_view_cell_2 holding one text view: column 0 shows the cage name and
 * column 1 the weight. Every bind then paints a stripe background that alternates by row index.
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
import com.ixvinex.android.feedapp.objects.rest.WeightInfo;

import java.util.List;

public class ActualWeightTableDataAdapter extends TableDataAdapter<WeightInfo, ActualWeightTableDataAdapter.ViewHolder> {


    /**
     * Holds the single text view of a cell so that binding need not look it up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    private List<WeightInfo> data;
    private Context context;

    public ActualWeightTableDataAdapter(Context context, List<WeightInfo> data) {
        super(context, data);
        this.context = context;
        this.data = data;
    }

    /**
     * Even rows get style_item and odd rows get style_item_2, so rows 0 and 2 match while row 1
     * differs; the WeightInfo argument is not consulted.
     */
    private void setBackground(WeightInfo weightInfo, TextView tv, int position)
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
            // Inflated without a parent; null is returned instead when the inflater service is
            // unavailable.
            return layoutInflater.inflate(R.layout.table_view_cell_2, null);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateCellViewHolder(int i, ViewGroup viewGroup, int i1) {
        return new ViewHolder(getView());
    }

    @Override
    public void onBindCellViewHolder(ViewHolder cellViewHolder, int rowIndex, int columnIndex) {

        WeightInfo weightInfo = getRowData(rowIndex);
        // Column indexes other than 0 and 1 set no text, but the background below is still
        // applied.
        switch (columnIndex) {
            case 0:
                cellViewHolder.textView.setText(weightInfo.CageName);
                break;
            case 1:
                cellViewHolder.textView.setText(String.valueOf(weightInfo.Weight));
                break;
        }
        setBackground(weightInfo, cellViewHolder.textView, rowIndex);
    }
}
