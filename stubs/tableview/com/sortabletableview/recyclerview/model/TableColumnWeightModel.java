// Stand-in for the commercial SortableTableView "pro" library, which no registry here serves:
// written for this app from its callers, with only the members it calls.
package com.sortabletableview.recyclerview.model;

/**
 * The relative width of each column; a column gets weight 1 until it is set.
 */
public class TableColumnWeightModel {
    private final int[] weights;

    public TableColumnWeightModel(int columnCount) {
        weights = new int[columnCount];
        java.util.Arrays.fill(weights, 1);
    }

    public void setColumnWeight(int column, int weight) {
        weights[column] = weight;
    }

    public int getColumnWeight(int column) {
        return weights[column];
    }

    public int getColumnCount() {
        return weights.length;
    }
}
