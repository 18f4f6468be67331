// Stand-in for zbar's Java binding (its native library cannot load here): written from this app's callers;
// only the members they use. Decoding is done by the served zxing core.
package net.sourceforge.zbar;

/**
 * A camera frame to scan. For the formats a camera preview gives ("Y800" grey, "NV21", "GREY")
 * the first width x height bytes are the luminance plane, which is all the scanner reads.
 */
public class Image {

    private final int mWidth;
    private final int mHeight;
    private byte[] mData;

    /**
     * The format is dropped here; zbar's Image stores it.
     */
    public Image(int width, int height, String format) {
        mWidth = width;
        mHeight = height;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    byte[] getData() {
        return mData;
    }
}
