// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis whose labels come from a value formatter.
 */
public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter mValueFormatter;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * Null when none was set.
     */
    public IAxisValueFormatter getValueFormatter() {
        // MPAndroidChart returns its default formatter instead.
        return mValueFormatter;
    }
}
