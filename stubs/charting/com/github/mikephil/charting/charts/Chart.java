// Stand-in for the MPAndroidChart library, which no registry here serves: written for this app
// from its callers, with only the members it calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws each data set as a plain line over the view, with the x axis' labels along the bottom,
 * or the no-data text while there is no data.
 */
public abstract class Chart extends View {
    public static final int PAINT_INFO = 7;

    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private LineData data;
    /**
     * The no-data text starts empty here, while the library's chart shows a default message until
     * one is set.
     */
    private String noDataText = "";
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float xMin, xMax, yMin, yMax;

    public Chart(Context context, AttributeSet attributes) {
        super(context, attributes);
        infoPaint.setTextSize(30);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaint(int which) {
        // Only the info paint is returned; the library's chart also returns its description paint
        // for PAINT_DESCRIPTION, which gives null in this stub.
        return which == PAINT_INFO ? infoPaint : null;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    // This plain chart takes no touch and draws no grid, so these settings change nothing.
    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    LineData getData() {
        return data;
    }

    /** Takes the bounds of the data anew after a set was added or removed. */
    public void notifyDataSetChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        if (data == null) return;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || xMin > xMax) {
            canvas.drawText(noDataText, offsetLeft, getHeight() / 2f, infoPaint);
            return;
        }
        float left = offsetLeft, top = offsetTop;
        float width = getWidth() - offsetLeft - offsetRight;
        float height = getHeight() - offsetTop - offsetBottom - infoPaint.getTextSize();
        float xRange = Math.max(xMax - xMin, 1), yRange = Math.max(yMax - yMin, 1);
        for (LineDataSet set : data.getDataSets()) {
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            float[] last = null;
            for (Entry entry : set.getEntries()) {
                float[] point = {left + (entry.getX() - xMin) / xRange * width, top + height - (entry.getY() - yMin) / yRange * height};
                if (last != null) canvas.drawLine(last[0], last[1], point[0], point[1], linePaint);
                last = point;
            }
        }
        if (xAxis.getValueFormatter() != null) {
            int count = Math.max(xAxis.getLabelCount(), 2);
            for (int i = 0; i < count; i++) {
                float x = xMin + xRange * i / (count - 1);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis), left + (x - xMin) / xRange * width * 0.8f, getHeight() - offsetBottom, infoPaint);
            }
        }
    }
}
