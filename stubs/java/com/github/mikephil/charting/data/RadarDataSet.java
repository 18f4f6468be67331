// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * One polygon of a radar chart: an entry per spoke, in spoke order. The line width is in dp.
 */
public class RadarDataSet implements IRadarDataSet {

    private final List<RadarEntry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    /**
     * MPAndroidChart's default line width is 2.5 dp.
     */
    private float mLineWidth = 1f;
    private boolean mDrawFilled;
    private boolean mDrawValues = true;
    private IValueFormatter mValueFormatter;

    public RadarDataSet(List<RadarEntry> yVals, String label) {
        mEntries = yVals != null ? yVals : new ArrayList<RadarEntry>();
        mLabel = label;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    /**
     * Fills the polygon with the set's colour, partly transparent.
     */
    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    /**
     * Touch highlighting is not part of this stand-in, so there is no circle to draw.
     */
    public void setDrawHighlightCircleEnabled(boolean enabled) {
    }

    /**
     * Touch highlighting is not part of this stand-in, so there are no indicators to draw.
     */
    public void setDrawHighlightIndicators(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public RadarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Null when unset, unlike MPAndroidChart, which returns its default formatter.
        return mValueFormatter;
    }
}
