// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.components;

/**
 * On a radar chart, the labels at the ends of the spokes; the formatter gets the spoke index.
 */
public class XAxis extends AxisBase {
}
