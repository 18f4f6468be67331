package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/** Test helpers of the fees, payments and shop screens: list rows and reading a drawn barcode back. */
final class BillScreens {

    /**
     * Static helpers only.
     */
    private BillScreens() {
    }

    /** The row the list's adapter makes for the item at position (list headers counted in). */
    static View row(ListView list, int position) {
        // The row is built without a convert view, so the list need not be laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The text and format of the barcode an ImageView shows, read back with zxing. */
    static Result decode(ImageView view) throws Exception {
        // Throws ClassCastException unless the view holds a BitmapDrawable.
        return decode(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    static Result decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // The stride is the width, so the array holds the whole bitmap row by row.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // MultiFormatReader tries every format it knows and throws NotFoundException when no code
        // is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
    }
}
