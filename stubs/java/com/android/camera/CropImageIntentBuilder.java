// Stand-in for the unserved android-cropimage (lvillani): written from this app's callers; only the members they use.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent that starts CropImage: it crops the source image to aspectX:aspectY, scales
 * it to outputX x outputY and saves it as a JPEG to saveUri.
 */
public class CropImageIntentBuilder {

    static final String EXTRA_ASPECT_X = "aspectX";
    static final String EXTRA_ASPECT_Y = "aspectY";
    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";
    static final String EXTRA_OUTLINE_COLOR = "outlineColor";

    private final int mAspectX;
    private final int mAspectY;
    private final int mOutputX;
    private final int mOutputY;
    private final Uri mSaveUri;
    private int mOutlineColor;
    private Uri mSourceImage;

    public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        mOutputX = outputX;
        mOutputY = outputY;
        mSaveUri = saveUri;
    }

    /**
     * Colour of the crop outline; CropImage crops without showing one, so it only travels in the
     * intent.
     */
    public CropImageIntentBuilder setOutlineColor(int color) {
        mOutlineColor = color;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        mSourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setData(mSourceImage);
        intent.putExtra(EXTRA_ASPECT_X, mAspectX);
        intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
        intent.putExtra(EXTRA_OUTPUT_X, mOutputX);
        intent.putExtra(EXTRA_OUTPUT_Y, mOutputY);
        intent.putExtra(EXTRA_OUTLINE_COLOR, mOutlineColor);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
