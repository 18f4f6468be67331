// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis position into its label. For a radar chart's x axis the value is the index of the
 * spoke (0, 1, 2, ...).
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
