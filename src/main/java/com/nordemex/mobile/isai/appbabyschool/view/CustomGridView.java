/*
 * A GridView that, unless setHaveScrollbar(true) is called, measures itself tall enough to show
 * every row, and that swallows move touches so drags never scroll it.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {

    private static final String TAG = "AutoGridView";
    private int numColumns = 1;
    private int previousFirstVisible;
    private int numColumnsID;
    private boolean mHaveScrollbar;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mHaveScrollbar) {
            // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two
            // to fit the remaining 30 bits. AT_MOST with this bound lets the grid report its full
            // content height.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setHaveScrollbar(boolean b) {
        mHaveScrollbar = b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Move events are reported as handled without reaching the grid or its children. Down and
        // up still pass through, so taps on items keep working.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
