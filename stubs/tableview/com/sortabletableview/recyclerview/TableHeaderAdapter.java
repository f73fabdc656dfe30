// Stand-in for the commercial SortableTableView "pro" library, which no registry here serves:
// written for this app from its callers, with only the members it calls.
package com.sortabletableview.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the header cell of each column; a null cell leaves that column's header empty.
 */
public abstract class TableHeaderAdapter {
    public TableHeaderAdapter(Context context) {
    }

    public abstract View getHeaderView(int columnIndex, ViewGroup parentView);
}
