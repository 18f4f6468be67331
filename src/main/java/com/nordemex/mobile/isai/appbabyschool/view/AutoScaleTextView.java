/*
 * Shrinks the text of a TextView so that one measured line fits the view's width. refitText
 * binary-searches between the text size set at construction and a minimum size, measuring on a
 * copy of the view's paint, and applies the result in pixels. The minimum comes from styled
 * attribute index 0, defaults to 10, and can be replaced later. A refit runs when the text
 * changes, when the width changes and before every draw.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

public class AutoScaleTextView extends TextView {

    /**
     * The search stops once the size range is 0.05 px or narrower.
     */
    private static final float THRESHOLD = 0.05f;

    /**
     * Scratch paint, so trial sizes are measured without touching the view's own paint.
     */
    private Paint textPaint = new Paint();

    private float preferredTextSize;
    private float minTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);

        minTextSize = styledAttributes.getDimension(0, 10.0f);

        styledAttributes.recycle();

        // Read once, after super has applied the attributes. Later setTextSize calls in refitText
        // leave it unchanged, so it stays the upper bound of every search.
        preferredTextSize = getTextSize();
    }

    /**
     * Takes effect at the next refit and does not start one itself.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * 重新装填文本
     *
     * @param text
     * @param textWidth
     */
    private void refitText(final String text, final int textWidth) {
        if (textWidth <= 0 || text == null || text.length() == 0) {
            return;
        }
        int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        //再预留 3.6% 宽度的余量
        int offset = (int) ((textWidth) * 0.036);
        availableWidth = availableWidth - offset;

        textPaint.set(this.getPaint());
        /*不断修改文字大小直到合适为止*/
        float hi = preferredTextSize;
        float lo = minTextSize;
        // If minTextSize is not below preferredTextSize, the loop never runs and the minimum is
        // applied as it is.
        while ((hi - lo) > THRESHOLD) {
            float size = (hi + lo) / 2;
            textPaint.setTextSize(size);
            // A size whose measured width equals availableWidth counts as too wide.
            if (textPaint.measureText(text) >= availableWidth) {
                hi = size;
            } else {
                lo = size;
            }
        }
        // lo is the largest size tried whose measured width was under availableWidth, or
        // the starting minimum if none was.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    /**
     * 文字改变时调用
     *
     * @param text
     * @param start
     * @param before
     * @param after
     */
    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // getWidth is 0 before layout, so refitText returns at once. In that case onSizeChanged
        // performs the first fit.
        refitText(text.toString(), getWidth());
    }

    /**
     * View的大小发生变化的时候
     *
     * @param width
     * @param height
     * @param oldWidth
     * @param oldHeight
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A change in height alone cannot affect a fit that depends only on width.
        if (width != oldWidth) {
            refitText(getText().toString(), width);
        }
    }

    /**
     * 绘制的时候调用
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before super draws, so the text is drawn at the size just computed.
        refitText(getText().toString(), getWidth());
        super.onDraw(canvas);
    }
}
