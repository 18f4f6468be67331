/*
 * Builds all the shared paints and both dp sizes once in the constructor, so subclasses can use
 * the protected ones in their own drawing without allocating per frame. The selected day is
 * painted as a solid rectangle over the whole cell, and onDrawScheme draws nothing, so every
 * scheme mark comes from the subclass. The selected-day paint is private and used only by
 * onDrawSelected. The three colours set as literals are opaque ARGB values. The border and unread
 * colours come from a literal or a colour resource.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.nordemex.mobile.isai.appbabyschool.R;

/**
 * Common base of the log calendars: cell border, other-month fill, the two dot colours and the
 * selected-day background. Subclasses draw the day text and their dots in onDrawText.
 */
public abstract class MyMonthView extends MonthView {
    /**
     * 默认rect画笔
     */
    protected final Paint mDefaultPaint;
    /**
     * 非本月日期背景色
     */
    protected final Paint mOtherMonthDatePaint;
    /**
     * 选择日期色
     */
    private final Paint mSelectedDateBgPaint;
    /**
     * 联络簿背景色
     */
    protected final Paint mGreenPaint;
    /**
     * 未読背景色
     */
    protected final Paint mRedPaint;
    /**
     * 圆点半径
     */
    protected final int mDotRadius;

    /**
     * 内缩
     */
    protected final int mPadding;

    public MyMonthView(Context context) {
        super(context);

        mDefaultPaint = new Paint();
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setStyle(Paint.Style.STROKE);
        mDefaultPaint.setColor(getResources().getColor(R.color.order_meal_calendar_margin_color));
        // Stroke width is 3 raw pixels, not converted with dipToPx like the dot radius and
        // padding, so the border looks thinner on denser screens.
        mDefaultPaint.setStrokeWidth(3);

        mOtherMonthDatePaint = new Paint();
        mOtherMonthDatePaint.setAntiAlias(true);
        mOtherMonthDatePaint.setStyle(Paint.Style.FILL);
        mOtherMonthDatePaint.setColor(0xfff2f2f2);

        mSelectedDateBgPaint = new Paint();
        mSelectedDateBgPaint.setAntiAlias(true);
        mSelectedDateBgPaint.setStyle(Paint.Style.FILL);
        mSelectedDateBgPaint.setColor(0xff0076d7);

        mGreenPaint = new Paint();
        mGreenPaint.setAntiAlias(true);
        mGreenPaint.setStyle(Paint.Style.FILL);
        mGreenPaint.setColor(0xff0abbb5);

        mRedPaint = new Paint();
        mRedPaint.setAntiAlias(true);
        mRedPaint.setStyle(Paint.Style.FILL);
        mRedPaint.setColor(0xffed1c24);

        // Converted once here, so subclasses get pixels; 3 dp at density 2.0 gives 6 px.
        mDotRadius = dipToPx(context, 3);

        mPadding = dipToPx(context, 1);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Fills from (x, y) to x + mItemWidth, y + mItemHeight, the full cell with no padding.
        canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mSelectedDateBgPaint);
        return true;
    }

    /**
     * Left empty on purpose: nothing is drawn for a scheme here.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    protected static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For 3 dp at density 1.5, 4.5
        // + 0.5 = 5.0 gives 5. At density 1.25, 3.75 + 0.5 = 4.25 gives 4.
        return (int) (dip * scale + 0.5f);
    }
}
