// Stand-in for the unserved html-textview 4.0: written from this app's callers; only the members they use.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the pictures of img tags from their http(s) urls in the background. Each picture starts
 * as an empty placeholder and, once loaded, is scaled to fit the TextView's width and shown by
 * laying the text out again.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView mTextView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public HtmlHttpImageGetter(TextView textView) {
        mTextView = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable placeholder = new UrlDrawable();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(source).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // The picture stays an empty placeholder.
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap loaded = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showImage(placeholder, loaded);
                    }
                });
            }
        }).start();
        return placeholder;
    }

    private void showImage(UrlDrawable placeholder, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(mTextView.getResources(), bitmap);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int available = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
        if (available > 0 && width > available) {
            height = height * available / width;
            width = available;
        }
        drawable.setBounds(0, 0, width, height);
        placeholder.mDrawable = drawable;
        placeholder.setBounds(0, 0, width, height);
        // Setting the same text again makes the TextView measure the new picture size.
        mTextView.setText(mTextView.getText());
    }

    private static class UrlDrawable extends BitmapDrawable {

        Drawable mDrawable;

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }
}
