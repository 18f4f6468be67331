// Stand-in for the unserved sliding-intro-screen library: written from this app's callers; only the members they use.
package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of dots, one per item, with the selected item's dot larger and opaque.
 */
public class DotIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNumberOfItems = 1;
    private int mSelectedItem;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Layout attributes are not read here: dot count, sizes, spacing and colours come only from
     * code and fixed dp values, unlike the library, which also takes them from XML.
     */
    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumberOfItems(int numberOfItems) {
        mNumberOfItems = numberOfItems;
        requestLayout();
        invalidate();
    }

    /**
     * The index may be set before the number of items; it is drawn once it is in range. The
     * change is shown at once, animate or not.
     */
    public void setSelectedItem(int index, boolean animate) {
        mSelectedItem = index;
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mNumberOfItems * dp(16) + dp(8));
        int height = (int) dp(16);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = dp(16);
        float startX = (getWidth() - spacing * (mNumberOfItems - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mNumberOfItems; i++) {
            boolean selected = i == mSelectedItem;
            mPaint.setColor(selected ? Color.WHITE : Color.argb(128, 255, 255, 255));
            canvas.drawCircle(startX + spacing * i, cy, selected ? dp(5) : dp(3), mPaint);
        }
    }
}
