/*
 * Draws each day cell of a month grid: a bordered box, the day number, a grey fill for days
 * outside the month, a solid fill when selected, and dots for dates found in the contact-book
 * list. That list is read from a static field on EBabyContactBookActivity. All paints are built
 * once in the constructor. The calendar library calls onDrawSelected for the selected cell and
 * onDrawText for each cell. A dot appears when the cell date, formatted by convertTime, equals an
 * entry's yymm string. onDrawScheme draws nothing, so the dots come only from onDrawText.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EBabyCalendar extends MonthView {

    //默认画笔
    private Paint mDefaultPaint;
    // 如果这一天不是当前月份，那使用的画笔
    private Paint mOtherMonthDatePaint;
    // 选中日期背景画笔
    private Paint mSelectedDateBgPaint;
    // 连络簿背景画笔
    private Paint mContactBookPaint;
    // 连络簿新通信 未读画笔
    private Paint mUnReadPaint;
    // 当前日期背景画笔
    private Paint mCurrentDayPaint;
    // 文字画笔
    private Paint mTextPaint;

    // 圆点半径
    private int mDotRadius;
    // 绘制到的外边距
    private int mPadding;

    public EBabyCalendar(Context context) {
        super(context);
        mDefaultPaint = new Paint();
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setStyle(Paint.Style.STROKE);
        mDefaultPaint.setColor(getResources().getColor(R.color.order_meal_calendar_margin_color));
        // Stroke width is in raw pixels, not dp, unlike the sizes below.
        mDefaultPaint.setStrokeWidth(3);

        // 其他月份背景
        mOtherMonthDatePaint = new Paint();
        mOtherMonthDatePaint.setAntiAlias(true);
        mOtherMonthDatePaint.setStyle(Paint.Style.FILL);
        mOtherMonthDatePaint.setColor(0xfff2f2f2);

        // 选中日期背景
        mSelectedDateBgPaint = new Paint();
        mSelectedDateBgPaint.setAntiAlias(true);
        mSelectedDateBgPaint.setStyle(Paint.Style.FILL);
        mSelectedDateBgPaint.setColor(0xff0076d7);

        // 当前日期背景
        mCurrentDayPaint = new Paint();
        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(0xffeaeaea);


        // 连络簿画笔
        mContactBookPaint = new Paint();
        mContactBookPaint.setAntiAlias(true);
        mContactBookPaint.setStyle(Paint.Style.FILL);
        mContactBookPaint.setColor(0xff0abbb5);

        //未读
        mUnReadPaint = new Paint();
        mUnReadPaint.setAntiAlias(true);
        mUnReadPaint.setStyle(Paint.Style.FILL);
        mUnReadPaint.setColor(0xffed1c24);

        // Radius and padding are converted from dp; for example, 5dp at density 2 gives 10px.
        mDotRadius = dipToPx(context, 5);
        mPadding = dipToPx(context, 1);
        mTextPaint = new Paint();
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // The static list is read on every cell draw, so changes to it show up on the next redraw.
        List<EBabyContactBookCalendar> mContactBookDates = EBabyContactBookActivity.mContactBookDates;
        // The border is drawn for every cell first, so fills and text drawn later sit on top of
        // it.
        canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mDefaultPaint);

        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // Raising the text baseline by a sixth of the cell height leaves room under the number for
        // the dots drawn at y + 40dp.
        int top = y - mItemHeight / 6;

        if (!calendar.isCurrentMonth()) {
            // The grey fill is inset by mPadding on all sides so it doesn't cover the border
            // stroke.
            canvas.drawRect(x + mPadding, y + mPadding, x + mItemWidth - mPadding, y + mItemHeight - mPadding, mOtherMonthDatePaint);
            // Out-of-month days use the library's other-month text paint. In-month days use the
            // selected paint first, then today's paint, then the normal month paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    mOtherMonthTextPaint);
        }else {
            //绘制日期文字
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint :
                            mCurMonthTextPaint);
        }
        //判断日期是否在连络簿列表中
        if (mContactBookDates == null || mContactBookDates.size() <= 0) return;
        // Every matching entry draws its dots. If bubbleCount > 0, a contact-book dot goes 6dp
        // left of centre and a red unread dot 6dp right; otherwise one contact-book dot is
        // centred. Duplicate entries for one date redraw at the same spots.
        for (EBabyContactBookCalendar contactBookDate : mContactBookDates) {
            // This is an exact string comparison, so yymm must have the same slash-separated,
            // four-digit-year, two-digit month and day form that convertTime produces.
            if (convertTime(calendar.getTimeInMillis()).equals(contactBookDate.yymm)) {
                if (contactBookDate.bubbleCount > 0) {
                    canvas.drawCircle(cx - dipToPx(getContext(),6),
                            y + dipToPx(getContext(),40),
                            mDotRadius,
                            mContactBookPaint);
                    canvas.drawCircle(cx + dipToPx(getContext(),6),
                            y + dipToPx(getContext(),40),
                            mDotRadius,
                            mUnReadPaint);
                } else {
                    canvas.drawCircle(cx,
                            y + dipToPx(getContext(),40),
                            mDotRadius,
                            mContactBookPaint);
                }
            }
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        // The whole cell, with no inset, is filled in the selected colour.
        canvas.drawRect(x,y,x + mItemWidth, y + mItemHeight, mSelectedDateBgPaint);
        return true;
    }

    //Long -> yyyy/MM/dd
    public String convertTime(long time){
        Date date = new Date(time);
        // The date a millisecond value falls on depends on the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return  sdf.format(date);
    }

    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8px.
        return (int) (dpValue * scale + 0.5f);
    }
}
