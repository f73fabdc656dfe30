// Stand-in for the MPAndroidChart library, which no registry here serves: written for this app
// from its callers, with only the members it calls.
package com.github.mikephil.charting.components;

/** The chart draws no legend or description, so switching them changes nothing. */
public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
