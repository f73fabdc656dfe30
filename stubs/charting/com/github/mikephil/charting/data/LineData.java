// Stand-in for the MPAndroidChart library, which no registry here serves: written for this app
// from its callers, with only the members it calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a chart, found again by their labels.
 */
public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public boolean removeDataSet(LineDataSet dataSet) {
        return dataSets.remove(dataSet);
    }

    public LineDataSet getDataSetByLabel(String label, boolean ignoreCase) {
        for (LineDataSet dataSet : dataSets) {
            if (ignoreCase ? label.equalsIgnoreCase(dataSet.getLabel()) : label.equals(dataSet.getLabel())) {
                return dataSet;
            }
        }
        return null;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
