// Stand-in for the commercial SortableTableView "pro" library, which no registry here serves:
// written for this app from its callers, with only the members it calls.
package com.sortabletableview.recyclerview.listeners;

public interface TableDataClickListener<T> {
    void onDataClicked(int rowIndex, T clickedData);
}
