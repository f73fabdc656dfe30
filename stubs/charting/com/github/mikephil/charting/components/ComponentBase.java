// Stand-in for the MPAndroidChart library, which no registry here serves: written for this app
// from its callers, with only the members it calls.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
