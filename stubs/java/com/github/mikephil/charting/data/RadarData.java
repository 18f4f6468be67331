// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.Arrays;
import java.util.List;

/**
 * The data sets of a radar chart. The value text size is in dp.
 */
public class RadarData {

    private final List<IRadarDataSet> mDataSets;
    private float mValueTextSize = 9f;

    public RadarData(IRadarDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public List<IRadarDataSet> getDataSets() {
        return mDataSets;
    }
}
