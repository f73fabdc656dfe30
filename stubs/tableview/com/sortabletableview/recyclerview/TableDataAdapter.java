// Stand-in for the commercial SortableTableView "pro" library, which no registry here serves:
// written for this app from its callers, with only the members it calls.
package com.sortabletableview.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Holds the table's rows and makes and fills one cell view per row and column.
 */
public abstract class TableDataAdapter<T, VH extends RecyclerView.ViewHolder> {
    private final List<T> data;

    public TableDataAdapter(Context context, List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public T getRowData(int rowIndex) {
        return data.get(rowIndex);
    }

    public abstract VH onCreateCellViewHolder(int rowIndex, ViewGroup parent, int columnIndex);

    public abstract void onBindCellViewHolder(VH cellViewHolder, int rowIndex, int columnIndex);
}
