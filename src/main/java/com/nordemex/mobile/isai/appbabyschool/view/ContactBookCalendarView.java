/*
 * Draws each month-calendar day cell: background, day number in the upper part, and dots for days
 * listed in the static ContactBookLogActivity.mContactBookDates. The local variable keeps the name
 * commBookDates even though it holds ContactBookCalendar entries. A cell matches an entry when its
 * time, formatted yyyy/MM/dd in the default locale, equals that entry's issueDate. All paints and
 * cell sizes are inherited from MyMonthView, and the list is fetched again on each draw.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.ContactBookCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactBookCalendarView extends MyMonthView {
    /**
     * 日历text画笔
     */
    private final Paint mTextPaint;
    /**
     * 当日背景色
     */
    private final Paint mCurrentDayPaint;

    public ContactBookCalendarView(Context context) {
        super(context);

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
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        List<ContactBookCalendar> commBookDates = ContactBookLogActivity.mContactBookDates;

        // The background is painted first, so the day text and dots drawn afterwards appear over
        // it.
        canvas.drawRect(x, y, mItemWidth + x, mItemHeight + y, mDefaultPaint);

        int cx = mItemWidth / 2 + x;
        // 日历内的纵向坐标
        int cy = mItemHeight / 2;
        //日期显示在上部中心位置
        int top = -mItemHeight / 6;
        // This replaces the half-height start value. The day text baseline becomes mTextBaseLine +
        // y - mItemHeight/6, so a 90 px cell at y 180 gives cy = 165.
        cy = y + top;

        // Days of the previous or next month get an inset box and the other-month text paint.
        if (!calendar.isCurrentMonth()) {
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

        if (null != commBookDates && commBookDates.size() > 0) {
            ContactBookCalendar scheduleDate;
            // There is no break after a match, so duplicate dates are drawn over again at the same
            // spots.
            for (int i = 0; i < commBookDates.size(); i++) {
                scheduleDate = commBookDates.get(i);
                String scheduleTime = scheduleDate.issueDate;
                // issueDate must use the same slash-separated, zero-padded form exactly, or the
                // day never gets dots.
                if (convertTime(calendar.getTimeInMillis()).equals(scheduleTime)) {
                    // With unread items, a green and red pair sits 6 either side of the centre.
                    // Otherwise a single green dot is drawn at the centre, at the same height as
                    // the pair.
                    if (scheduleDate.unreadCount > 0) {
                        canvas.drawCircle(cx - dipToPx(getContext(), 6), y + dipToPx(getContext(), 35),
                                mDotRadius, mGreenPaint);
                        canvas.drawCircle(cx + dipToPx(getContext(), 6), y + dipToPx(getContext(), 35),
                                mDotRadius, mRedPaint);
                    } else {
                        canvas.drawCircle(cx, y + dipToPx(getContext(), 35),
                                mDotRadius, mGreenPaint);
                    }
                }
            }
        }
    }

    /**
     * Creates a formatter on every call. The formatted day follows the device's default time zone,
     * so a timestamp near midnight can change date between zones.
     */
    public String convertTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

}
