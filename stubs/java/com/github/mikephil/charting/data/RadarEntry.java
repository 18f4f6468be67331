// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.data;

/**
 * The value of one spoke of a radar chart.
 */
public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(value);
    }
}
