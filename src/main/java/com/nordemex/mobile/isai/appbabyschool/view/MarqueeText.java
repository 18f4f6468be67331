/*
 * A text view that always reports focus, so marquee scrolling, which TextView runs for a focused
 * view, keeps going without real focus. It also ignores focus changes on the view and the window,
 * so those events don't restart the scroll.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeText extends AppCompatTextView {

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 跑马灯开启，一般用在获取焦点之后展现，这里直接返回true
    @Override
    public boolean isFocused()    {
        // Any code that asks this view whether it has focus also gets true.
        return true;
    }

    /**
     * 禁止焦点改变重绘引起的跑马灯重头开始现象！！！
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {}

    // 同上（在window上焦点改变，页面跳转、backlauncher、锁屏）的重头开始！！！
    @Override
    public void onWindowFocusChanged(boolean focused) {}

}
