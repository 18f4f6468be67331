package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month cell renderer for the comm book log. It marks days found in
 * CommBookLogActivity.mCommBookDates with dots.
 */
public class CommBookCalendarView extends MonthView {
    /**
     * 默认rect画笔
     */
    private final Paint mDefaultPaint;
    /**
     * 非本月日期背景色
     */
    private final Paint mOtherMonthDatePaint;
    /**
     * 选择日期色
     */
    private final Paint mSelectedDateBgPaint;
    /**
     * 联络簿背景色
     */
    private final Paint mContactBookPaint;
    /**
     * 未読背景色
     */
    private final Paint mUnReadPaint;
    /**
     * 圆点半径
     */
    private final int mDotRadius;

    /**
     * 内缩
     */
    private final int mPadding;

    /**
     * 日历text画笔
     */
    private final Paint mTextPaint;
    /**
     * 当日背景色
     */
    private final Paint mCurrentDayPaint;

    public CommBookCalendarView(Context context) {
        super(context);

        mDefaultPaint = new Paint();
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setStyle(Paint.Style.STROKE);
        mDefaultPaint.setColor(getResources().getColor(R.color.order_meal_calendar_margin_color));
        mDefaultPaint.setStrokeWidth(3);

        mOtherMonthDatePaint = new Paint();
        mOtherMonthDatePaint.setAntiAlias(true);
        mOtherMonthDatePaint.setStyle(Paint.Style.FILL);
        mOtherMonthDatePaint.setColor(0xfff2f2f2);

        mSelectedDateBgPaint = new Paint();
        mSelectedDateBgPaint.setAntiAlias(true);
        mSelectedDateBgPaint.setStyle(Paint.Style.FILL);
        mSelectedDateBgPaint.setColor(0xff0076d7);

        mContactBookPaint = new Paint();
        mContactBookPaint.setAntiAlias(true);
        mContactBookPaint.setStyle(Paint.Style.FILL);
        mContactBookPaint.setColor(0xff0abbb5);

        mUnReadPaint = new Paint();
        mUnReadPaint.setAntiAlias(true);
        mUnReadPaint.setStyle(Paint.Style.FILL);
        mUnReadPaint.setColor(0xffed1c24);

        mDotRadius = dipToPx(context, 3);

        mPadding = dipToPx(context, 1);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mCurrentDayPaint = new Paint();
        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(0xffeaeaea);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mSelectedDateBgPaint);
        // Returning true tells MonthView the selection background was drawn.
        return true;
    }

    /**
     * Left empty; markers are drawn in onDrawText from the activity's date list instead.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // Read from a static field on every cell draw, so changes show on the next redraw.
        List<CommBookCalendar> commBookDates = CommBookLogActivity.mCommBookDates;

        canvas.drawRect(x, y, mItemWidth + x, mItemHeight + y, mDefaultPaint);

        int cx = mItemWidth / 2 + x;
        // 日历内的纵向坐标
        int cy = mItemHeight / 2;
        //日期显示在上部中心位置
        int top = -mItemHeight / 6;
        // Raises the day number by a sixth of the cell height. With a 120px cell, cy = y - 20.
        cy = y + top;

        if (!calendar.isCurrentMonth()) {
            // Inset by mPadding so the grey fill stays inside the 3px border stroke.
            canvas.drawRect(mPadding + x, mPadding + y, x + mItemWidth - mPadding, y + mItemHeight - mPadding, mOtherMonthDatePaint);
            String text = String.valueOf(calendar.getDay());
            canvas.drawText(text, cx, mTextBaseLine + cy, mOtherMonthTextPaint);
        } else {
            String text = String.valueOf(calendar.getDay());
            //该日被选中时绘制文字的颜色
            //该日为当前时间时绘制文字的颜色
            Paint textPaint = isSelected ? mSelectTextPaint : (calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
            canvas.drawText(text, cx, mTextBaseLine + cy, textPaint);
        }

        // A date matches when its "yyyy/MM/dd" text in the default locale equals issueDate. Every
        // matching entry draws, so duplicates overdraw the same spot.
        if (null != commBookDates && commBookDates.size() > 0) {
            CommBookCalendar scheduleDate;
            for (int i = 0; i < commBookDates.size(); i++) {
                scheduleDate = commBookDates.get(i);
                String scheduleTime = scheduleDate.issueDate;
                if (convertTime(calendar.getTimeInMillis()).equals(scheduleTime)) {
                    // Unread entries get two dots, 6dp either side of centre. Others get one
                    // centred dot. All dots sit 35dp below the cell top.
                    if (scheduleDate.unreadCount > 0) {
                        canvas.drawCircle(cx - dipToPx(getContext(), 6), y + dipToPx(getContext(), 35),
                                mDotRadius, mContactBookPaint);
                        canvas.drawCircle(cx + dipToPx(getContext(), 6), y + dipToPx(getContext(), 35),
                                mDotRadius, mUnReadPaint);
                    } else {
                        canvas.drawCircle(cx, y + dipToPx(getContext(), 35),
                                mDotRadius, mContactBookPaint);
                    }
                }
            }
        }
    }

    public String convertTime(long time) {
        Date date = new Date(time);
        // A new formatter per call; the output depends on the device's default locale and time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. At density 2.75, 3dp gives 8.25 + 0.5, which truncates to
        // 8.
        return (int) (dip * scale + 0.5f);
    }
}
