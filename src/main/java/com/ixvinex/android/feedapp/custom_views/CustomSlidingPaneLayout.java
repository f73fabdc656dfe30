/*
 * Lets code turn off finger dragging of the sliding pane, while the pane can still be opened and
 * closed from code.
 */
package com.ixvinex.android.feedapp.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SlidingPaneLayout whose swipe can be switched off. openPane and closePane still work.
 */
public class CustomSlidingPaneLayout extends SlidingPaneLayout {
    /**
     * Starts true, so the layout acts as a plain SlidingPaneLayout until this is changed.
     */
    private boolean swipeEnabled = true;

    public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, super is never called, so the children get every touch and no drag
        // starts.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is off, the event is reported as unhandled.
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
