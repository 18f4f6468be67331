// Stand-in for zbar's Java binding (its native library cannot load here): written from this app's callers;
// only the members they use. Decoding is done by the served zxing core.
package net.sourceforge.zbar;

/**
 * Scanner settings, for ImageScanner.setConfig.
 */
public class Config {

    /**
     * Scan every n-th column.
     */
    public static final int X_DENSITY = 0x100;

    /**
     * Scan every n-th row.
     */
    public static final int Y_DENSITY = 0x101;
}
