// Stand-in for the unserved android-cropimage (lvillani): written from this app's callers; only the members they use.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops without asking: takes the largest centred part of the source image (the intent's data)
 * with the requested aspect ratio, scales it to the requested output size, writes it as a JPEG
 * to the MediaStore.EXTRA_OUTPUT uri and finishes with RESULT_OK (the save uri as data), or with
 * RESULT_CANCELED when the image cannot be read or written.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is shown to the user here, unlike android-cropimage, which lets the user move
        // and resize the crop box before it saves.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source = load(intent.getData(), intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0),
                    intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0));
            Bitmap cropped = crop(source,
                    intent.getIntExtra(CropImageIntentBuilder.EXTRA_ASPECT_X, 1),
                    intent.getIntExtra(CropImageIntentBuilder.EXTRA_ASPECT_Y, 1),
                    intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0),
                    intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0));
            OutputStream out = getContentResolver().openOutputStream(saveUri);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(saveUri));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Decodes the image, halving its size while it stays at least twice the wanted output size.
     */
    private Bitmap load(Uri uri, int outputX, int outputY) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (outputX > 0 && outputY > 0
                && bounds.outWidth / (options.inSampleSize * 2) >= outputX * 2
                && bounds.outHeight / (options.inSampleSize * 2) >= outputY * 2) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * The largest centred aspectX:aspectY part, scaled to outputX x outputY (kept at its own size
     * when no output size was asked for).
     */
    private static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width * aspectY > height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        int left = (source.getWidth() - width) / 2;
        int top = (source.getHeight() - height) / 2;
        Rect from = new Rect(left, top, left + width, top + height);
        int outWidth = outputX > 0 ? outputX : width;
        int outHeight = outputY > 0 ? outputY : height;
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, from, new Rect(0, 0, outWidth, outHeight), null);
        return result;
    }
}
