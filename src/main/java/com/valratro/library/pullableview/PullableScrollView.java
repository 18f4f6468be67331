/*
 * ScrollView that reports its top and bottom edges to a pull-to-refresh container through
 * CustomerPullable, using the scroll offset and the height of its first child.
 */
package com.valratro.library.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valratro.library.xinterface.CustomerPullable;

/**
 * ScrollView刷新控件
 */

public class PullableScrollView extends ScrollView implements CustomerPullable {

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // ScrollView中的getScrollY==0代表滑动到第一项
        return getScrollY() == 0;
    }

    /**
     * Requires a child at index 0. With content 1500 tall in a view 1000 tall, pull-up is allowed
     * once scrollY reaches 500; content shorter than the view makes the limit negative, so it is
     * allowed at once.
     */
    @Override
    public boolean canPullUp() {
        // ScrollView中getMeasuredHeight代表ScrollView的高度，getChildAt(0).getHeight得到的是ScrollView中所有内容的总长度
        // getScrollY代表滚动的距离。 ScrollView中getScrollY + getMeasuredHeight = getChildAt(0).getHeight代表滑动到底部
        return getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight());
    }

}
