// Stand-in for the MPAndroidChart library, which no registry here serves: written for this app
// from its callers, with only the members it calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    /** The labels are always drawn at the bottom. */
    public void setPosition(XAxisPosition position) {
    }
}
