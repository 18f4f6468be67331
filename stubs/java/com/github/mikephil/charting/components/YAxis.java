// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.components;

/**
 * On a radar chart, the value range from the centre (minimum) to the outer web (maximum); the web
 * has a ring for each label step. Without a set minimum or maximum the data decides.
 */
public class YAxis extends AxisBase {

    private boolean mDrawTopYLabelEntry = true;
    private int mLabelCount = 6;
    private Float mAxisMinimum;
    private Float mAxisMaximum;

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    /**
     * The number of labels, from the minimum to the maximum, both included; force is accepted
     * but the steps are always even.
     */
    public void setLabelCount(int count, boolean force) {
        // There is no upper limit here. MPAndroidChart caps the count at 25.
        mLabelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    /**
     * Null when the minimum comes from the data.
     */
    public Float getAxisMinimum() {
        return mAxisMinimum;
    }

    /**
     * Null when the maximum comes from the data.
     */
    public Float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Labels are drawn at their natural width here, so there is nothing to limit.
     */
    public void setMaxWidth(float maxWidth) {
    }
}
