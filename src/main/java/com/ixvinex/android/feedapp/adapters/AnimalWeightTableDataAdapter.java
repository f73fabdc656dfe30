/*
 * Fills a four-column sortable table of AnimalWeight rows: animal name, cage name, weight and the
 * time of weighing. Each cell is inflated from table_view_cell, and after its text is set,
 * setBackground colours it by status, so every cell in a row shares the same highlight. An alarm
 * takes precedence over a weighing from another day, and only rows weighed today fall back to the
 * alternating stripes.
 */
package com.ixvinex.android.feedapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sortabletableview.recyclerview.TableDataAdapter;
import com.ixvinex.android.feedapp.R;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.objects.rest.AnimalWeight;

import java.util.Date;
import java.util.List;

public class AnimalWeightTableDataAdapter extends TableDataAdapter<AnimalWeight, AnimalWeightTableDataAdapter.ViewHolder> {


    static class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    private List<AnimalWeight> data;
    private Context context;

    public AnimalWeightTableDataAdapter(Context context, List<AnimalWeight> data) {
        super(context, data);
        this.context = context;
        this.data = data;
    }

    // Alarm rows and rows not weighed today are highlighted; others alternate
    private void setBackground(AnimalWeight animalWeight, TextView tv, int position)
    {
        // Parsed on every bind, so each of a row's four cells repeats the work, and column 3
        // parses it a second time.
        Date date = Helper.parseWebserviceDateString(animalWeight.WeightDate);
        // Checked in order: an alarm wins even for today's weighing. Otherwise the dd-MM-yyyy
        // strings of the weighing and of now are compared; matches acts as equality here because
        // the pattern holds only digits and hyphens. Any other day, past or future, gets the
        // old-data style.
        if(animalWeight.AlarmExists) {
            tv.setBackgroundResource(R.drawable.style_item_alarm);
            tv.setTextColor(Color.WHITE);
        } else if(!Helper.formatDate(date, "dd-MM-yyyy").matches(Helper.formatDate(new Date(), "dd-MM-yyyy"))) {
            tv.setBackgroundResource(R.drawable.style_item_old_data);
            tv.setTextColor(Color.WHITE);
        } else {
            if(position % 2 == 0)
                tv.setBackgroundResource(R.drawable.style_item);
            else
                tv.setBackgroundResource(R.drawable.style_item_2);
            // Resetting to black is needed because a recycled cell may still carry white text from
            // an alarm or old-data row.
            tv.setTextColor(Color.BLACK);
        }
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

        AnimalWeight animalWeight = getRowData(rowIndex);
        switch (columnIndex) {
            case 0:
                cellViewHolder.textView.setText(animalWeight.AnimalName);
                break;
            case 1:
                cellViewHolder.textView.setText(animalWeight.CageName);
                break;
            case 2:
                cellViewHolder.textView.setText(String.valueOf(animalWeight.Weight));
                break;
            case 3:
                Date date = Helper.parseWebserviceDateString(animalWeight.WeightDate);
                // Shows day, month and 24-hour time without the year.
                cellViewHolder.textView.setText(Helper.formatDate(date, "dd-MM HH:mm"));
                break;
        }
        setBackground(animalWeight, cellViewHolder.textView, rowIndex);
    }
}
