// Stand-in for the commercial SortableTableView "pro" library, which no registry here serves:
// written for this app from its callers, with only the members it calls.
package com.sortabletableview.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sortabletableview.recyclerview.listeners.TableDataClickListener;
import com.sortabletableview.recyclerview.model.TableColumnWeightModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A header row of 50dp over scrolling data rows of 35dp, each cell as wide as its column weight.
 * A tap on a row is handed to every click listener; the empty-data view shows while there are no
 * rows.
 */
public class TableView<T> extends LinearLayout {
    private final LinearLayout headerRow;
    private final LinearLayout rows;
    private final ScrollView scroller;
    private final List<TableDataClickListener<T>> dataClickListeners = new ArrayList<>();
    private TableDataAdapter<T, ?> dataAdapter;
    private TableHeaderAdapter headerAdapter;
    private TableColumnWeightModel columnModel = new TableColumnWeightModel(1);
    private View emptyDataIndicatorView;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
        headerRow = new LinearLayout(context);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
        scroller = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroller.addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private LayoutParams cellParams(int column, int height) {
        return new LayoutParams(0, height, column < columnModel.getColumnCount() ? columnModel.getColumnWeight(column) : 1);
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        headerRow.removeAllViews();
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            View cell = headerAdapter.getHeaderView(column, headerRow);
            headerRow.addView(cell != null ? cell : new View(getContext()), cellParams(column, LayoutParams.MATCH_PARENT));
        }
    }

    public TableHeaderAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        if (headerAdapter != null) setHeaderAdapter(headerAdapter);
        if (dataAdapter != null) setDataAdapter(dataAdapter);
    }

    public TableColumnWeightModel getColumnModel() {
        return columnModel;
    }

    public void setDataAdapter(TableDataAdapter<T, ?> dataAdapter) {
        this.dataAdapter = dataAdapter;
        rows.removeAllViews();
        // Every cell of every row is made and bound here at once, inside a ScrollView. Changes to
        // the data list show only after the data adapter or column model is set again. The
        // library's RecyclerView-based table binds rows as they scroll into view.
        for (int row = 0; row < dataAdapter.getData().size(); row++) {
            rows.addView(renderRow(dataAdapter, row), new LayoutParams(LayoutParams.MATCH_PARENT, dp(35)));
        }
        showEmptyDataIndicator();
    }

    private <VH extends RecyclerView.ViewHolder> View renderRow(TableDataAdapter<T, VH> adapter, final int rowIndex) {
        LinearLayout row = new LinearLayout(getContext());
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            VH holder = adapter.onCreateCellViewHolder(rowIndex, row, column);
            adapter.onBindCellViewHolder(holder, rowIndex, column);
            row.addView(holder.itemView, cellParams(column, LayoutParams.MATCH_PARENT));
        }
        row.setOnClickListener(v -> {
            for (TableDataClickListener<T> listener : dataClickListeners) {
                listener.onDataClicked(rowIndex, adapter.getRowData(rowIndex));
            }
        });
        return row;
    }

    public TableDataAdapter<T, ?> getDataAdapter() {
        return dataAdapter;
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        dataClickListeners.add(listener);
    }

    public void setEmptyDataIndicatorView(View emptyDataIndicatorView) {
        if (this.emptyDataIndicatorView != null) removeView(this.emptyDataIndicatorView);
        this.emptyDataIndicatorView = emptyDataIndicatorView;
        addView(emptyDataIndicatorView, 1);
        showEmptyDataIndicator();
    }

    private void showEmptyDataIndicator() {
        boolean empty = dataAdapter == null || dataAdapter.getData().isEmpty();
        if (emptyDataIndicatorView != null) emptyDataIndicatorView.setVisibility(empty ? VISIBLE : GONE);
        scroller.setVisibility(empty ? GONE : VISIBLE);
    }
}
