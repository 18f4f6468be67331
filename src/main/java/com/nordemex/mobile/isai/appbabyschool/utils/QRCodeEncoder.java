package com.nordemex.mobile.isai.appbabyschool.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a code of any zxing format (QR code, CODE_128, CODE_39...) as a black on white bitmap.
 */
public final class QRCodeEncoder {

    private QRCodeEncoder() {
    }

    /**
     * The matrix is scaled by zxing to at least width x height, so the bitmap may be wider than
     * asked when the code needs more modules.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // A format with no writer in MultiFormatWriter throws IllegalArgumentException, not
        // WriterException.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major, so index y * w + x matches the stride w passed to setPixels.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 500 x 500 code holds about 1,000,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
