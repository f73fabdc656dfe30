// Stand-in for the MPAndroidChart library, which no registry here serves: written for this app
// from its callers, with only the members it calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart {
    public LineChart(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public LineData getLineData() {
        return getData();
    }
}
