// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The area of a chart that its data is drawn in, handed to value formatters.
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    /**
     * Stays empty here, while the library's rectangle follows the chart's size.
     */
    public RectF getContentRect() {
        return mContentRect;
    }
}
