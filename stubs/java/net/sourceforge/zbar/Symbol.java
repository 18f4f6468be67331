// Stand-in for zbar's Java binding (its native library cannot load here): written from this app's callers;
// only the members they use. Decoding is done by the served zxing core.
package net.sourceforge.zbar;

/**
 * One decoded barcode.
 */
public class Symbol {

    private final String mData;

    Symbol(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
