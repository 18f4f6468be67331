// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.components;

/**
 * The chart's description text; this stand-in has no text to draw, only the switch.
 */
public class Description extends ComponentBase {
}
