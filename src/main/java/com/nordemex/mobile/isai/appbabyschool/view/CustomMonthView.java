/*
 * Renders each day cell of a monthly meal-ordering calendar built on the calendar library's
 * MonthView, using order status held in static fields of OrderMealFragment. For each cell,
 * onDrawText builds a yyyyMMdd key, collects the meal records with that date, re-attaches them to
 * the day as schemes and works out whether all, none or some are ordered. It then paints the
 * availability fill and hint, the lunch and dinner badges, the border and the day number, in that
 * order, so later layers sit on top. OrderMealFragment.mMealsOrderStatus must be set before the
 * calendar draws. onDrawScheme and onDrawSelected draw nothing.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.OrderMealFragment;
import com.nordemex.mobile.isai.appbabyschool.vo.MealInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomMonthView extends MonthView {

    private Paint mTextPaint = new Paint();
    private Paint mNonCurrentDayPaint = new Paint();
    private Paint mMarginPaint = new Paint();
    private Paint mCurDayMarginPaint = new Paint();
    private Paint mLunchBgPaint = new Paint();
    private Paint mDinnerBgPaint = new Paint();
    private Paint mLunchTextPaint = new Paint();
    private Paint mDinnerTextPaint = new Paint();
    private Paint mHistoryDayBgPaint = new Paint();

    /**
     * Paints for days where a meal can still be ordered: a background fill, and underlined text
     * for the hint.
     */
    private Paint mAvailableBgPaint = new Paint();
    private Paint mNonAvailableBgPaint = new Paint();
    private Paint mAvailableTextPaint = new Paint();

    /**
     * 節氣文字畫筆
     */
    private Paint mSolarTermTextPaint = new Paint();
    /**
     * 事件標記
     */
    private Paint mPointPaint = new Paint();

    /**
     * 選中的日期背景
     */
    private Paint mCurrentDayPaint = new Paint();

    /**
     * 標記的日期背景
     */
    private Paint mSchemeBasicPaint = new Paint();

    /**
     * One-dip inset between the cell fills and the cell edge.
     */
    private int mPadding;

    public CustomMonthView(Context context) {
        super(context);
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mNonCurrentDayPaint.setAntiAlias(true);
        mNonCurrentDayPaint.setStyle(Paint.Style.FILL);
        mNonCurrentDayPaint.setColor(context.getResources().getColor(R.color.order_meal_calendar_non_current_day_bg));

        mAvailableBgPaint.setAntiAlias(true);
        mAvailableBgPaint.setStyle(Paint.Style.FILL);
        mAvailableBgPaint.setColor(context.getResources().getColor(R.color.order_meal_calendar_available_bg));

        mNonAvailableBgPaint.setAntiAlias(true);
        mNonAvailableBgPaint.setStyle(Paint.Style.FILL);
        mNonAvailableBgPaint.setColor(Color.WHITE);

        mAvailableTextPaint.setTextSize(dipToPx(context, 12));
        mAvailableTextPaint.setColor(context.getResources().getColor(R.color.order_meal_calendar_select_day_stroke_bg));
        mAvailableTextPaint.setAntiAlias(true);
        mAvailableTextPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mMarginPaint.setAntiAlias(true);
        mMarginPaint.setStyle(Paint.Style.STROKE);
        mMarginPaint.setColor(getResources().getColor(R.color.order_meal_calendar_margin_color));
        mMarginPaint.setStrokeWidth(2);

        mCurDayMarginPaint.setAntiAlias(true);
        mCurDayMarginPaint.setStyle(Paint.Style.STROKE);
        mCurDayMarginPaint.setColor(getContext().getResources().getColor(R.color.order_meal_calendar_select_day_stroke_bg));
        // The current-day outline is 10px wide, against 2px for ordinary cells.
        mCurDayMarginPaint.setStrokeWidth(10);

        mLunchBgPaint.setAntiAlias(true);
        mLunchBgPaint.setStyle(Paint.Style.FILL);
        mLunchBgPaint.setTextAlign(Paint.Align.CENTER);
        mLunchBgPaint.setColor(context.getResources().getColor(R.color.order_meal_lunch_type_bg));

        mLunchTextPaint.setTextSize(dipToPx(context, 12));
        mLunchTextPaint.setAntiAlias(true);
        mLunchTextPaint.setTextAlign(Paint.Align.CENTER);
        mLunchTextPaint.setColor(Color.WHITE);

        mDinnerBgPaint.setAntiAlias(true);
        mDinnerBgPaint.setStyle(Paint.Style.FILL);
        mDinnerBgPaint.setTextAlign(Paint.Align.CENTER);
        mDinnerBgPaint.setColor(context.getResources().getColor(R.color.order_meal_dinner_type_bg));

        mDinnerTextPaint.setTextSize(dipToPx(context, 12));
        mDinnerTextPaint.setAntiAlias(true);
        mDinnerTextPaint.setTextAlign(Paint.Align.CENTER);
        mDinnerTextPaint.setColor(Color.WHITE);

        mHistoryDayBgPaint.setAntiAlias(true);
        mHistoryDayBgPaint.setStyle(Paint.Style.FILL);
        mHistoryDayBgPaint.setTextAlign(Paint.Align.CENTER);
        mHistoryDayBgPaint.setColor(context.getResources().getColor(R.color.order_meal_history_type_bg));

        // mCurDayLunarTextPaint is inherited from the library's base view, as are mSelectedPaint
        // and the month text paints set in onDrawText.
        mCurDayLunarTextPaint.setTextSize(dipToPx(context, 12));

        mSolarTermTextPaint.setColor(Color.BLACK);
        mSolarTermTextPaint.setAntiAlias(true);
        mSolarTermTextPaint.setTextSize(25);
        mSolarTermTextPaint.setTextAlign(Paint.Align.CENTER);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);
        mSchemeBasicPaint.setColor(Color.WHITE);

        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(0xFFEAEAEA);

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.RED);

        mPadding = dipToPx(getContext(), 1);
        // BlurMaskFilter is not supported by hardware-accelerated drawing on older Android
        // versions, so the view uses a software layer. The second setLayerType call replaces this
        // layer paint with mSchemeBasicPaint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);
        mSelectedPaint.setMaskFilter(new BlurMaskFilter(28, BlurMaskFilter.Blur.SOLID));

        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemeBasicPaint);
        mSchemeBasicPaint.setMaskFilter(new BlurMaskFilter(28, BlurMaskFilter.Blur.SOLID));
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // Shared static order data. A null list here throws when the loop below iterates it.
        List<MealInfo> meals_info = OrderMealFragment.mMealsOrderStatus.meals_info;

        // Schemes are cleared and rebuilt on every draw so that repeated redraws do not keep
        // appending the same meals to the day.
        if (calendar.getSchemes() != null && calendar.getSchemes().size() > 0) {
            calendar.getSchemes().clear();
        }
        Context context = getContext();
        int day_middle_x = x + mItemWidth / 2;
        int day_middle_y = y + mItemHeight / 2;
        // The lunch badge is 36dp wide and runs from 13dp above to 6dp below the cell centre. The
        // dinner badge sits under it, from 8dp to 27dp below the centre, leaving a 2dp gap.
        RectF rect_lunch = new RectF(day_middle_x - dipToPx(context, 18), day_middle_y - dipToPx(context, 13), day_middle_x + dipToPx(context, 18), day_middle_y + dipToPx(context, 6));
        RectF rect_dinner = new RectF(day_middle_x - dipToPx(context, 18), day_middle_y + dipToPx(context, 8), day_middle_x + dipToPx(context, 18), day_middle_y + dipToPx(context, 27));

        // The library paints are reconfigured on every call. The day number is right-aligned, so
        // it ends at the cell's horizontal centre.
        mCurMonthTextPaint.setTextAlign(Paint.Align.RIGHT);
        mCurMonthTextPaint.setTextSize(dipToPx(context, 14));
        mOtherMonthTextPaint.setTextAlign(Paint.Align.RIGHT);
        mOtherMonthTextPaint.setTextSize(dipToPx(context, 14));

        mCurMonthTextPaint.setColor(0xFF333333);
        mCurMonthLunarTextPaint.setColor(0xFFCFCFCF);
        mOtherMonthTextPaint.setColor(context.getResources().getColor(R.color.order_meal_calendar_non_current_month_text_color));
        mOtherMonthLunarTextPaint.setColor(0xFFE1E1E1);

        // The key is the four-digit year followed by the zero-padded month and day; month 3 and
        // day 9 give the suffix 0309. It is compared with each meal's meals_date.
        String date_key = TextUtils.concat(String.valueOf(calendar.getYear()), String.format(Locale.getDefault(), "%02d", calendar.getMonth()), String.format(Locale.getDefault(), "%02d", calendar.getDay())).toString();
        // Counts the matching meals whose meals_state is true, that is, the ordered meals for this
        // date.
        int lunch_state = 0;
        List<MealInfo> info_date_list = new ArrayList<>();
        for (MealInfo info : meals_info) {
            if (date_key.equals(info.meals_date)) {
                Calendar.Scheme allScheme = new Calendar.Scheme();
                allScheme.setObj(info);
                calendar.addScheme(allScheme);

                if (info.meals_state) {
                    lunch_state++;
                }

                info_date_list.add(info);
            }
        }

        boolean isOrdered;
        boolean isNoneOrdered;
        // With no matching meals, lunch_state and the list size are both 0, so isOrdered and
        // isNoneOrdered are both true. With two meals and one ordered, both are false.
        if (lunch_state == info_date_list.size()) {
            isOrdered = true;
        } else {
            isOrdered = false;
        }

        if (lunch_state == 0) {
            isNoneOrdered = true;
        } else {
            isNoneOrdered = false;
        }

        // Days outside the displayed month get only a grey fill, the border and the number.
        if (calendar.isCurrentMonth()) {
            // hasRect limits the availability fill to the first non-expired meal, so it is painted
            // at most once per cell.
            boolean hasRect = false;
            for (MealInfo info : info_date_list) {
                if (!info.is_exp) {
                    // The fill marks days that have an unordered, non-expired meal. Parents see it
                    // only when mEnableParentOrder is set; other users always see it.
                    if (!isOrdered && !hasRect) {
                        if (!OrderMealFragment.mIsParent || OrderMealFragment.mEnableParentOrder) {
                            canvas.drawRect(mPadding + x, mPadding + y, x - mPadding + mItemWidth, y - mPadding + mItemHeight, mAvailableBgPaint);
                        }
                    }

                    // The hint is drawn only when nothing on the date is ordered. It starts 3dp
                    // before the quarter mark of the cell width, a tenth of the cell height below
                    // the library baseline.
                    if (isNoneOrdered) {
                        if (!OrderMealFragment.mIsParent || OrderMealFragment.mEnableParentOrder) {
                            canvas.drawText(context.getString(R.string.order_meal_available_type), x + mItemWidth / 4 - dipToPx(context, 3), y + mTextBaseLine + mItemHeight / 10, mAvailableTextPaint);
                        }
                    }

                    // M02 is drawn as the lunch badge and M03 as the dinner badge, each only when
                    // that meal is ordered. Other codes draw nothing.
                    if (info.code_meals.equals("M02") && info.meals_state) {
                        canvas.drawRoundRect(rect_lunch, 5, 5, mLunchBgPaint);
                        canvas.drawText(context.getString(R.string.order_meal_lunch_type), day_middle_x, day_middle_y, mLunchTextPaint);
                    } else if (info.code_meals.equals("M03") && info.meals_state) {
                        canvas.drawRoundRect(rect_dinner, 5, 5, mDinnerBgPaint);
                        canvas.drawText(context.getString(R.string.order_meal_dinner_type), day_middle_x, day_middle_y + dipToPx(context, 22), mDinnerTextPaint);
                    }

                    hasRect = true;

                } else {
                    // Expired meals keep their badge, in the normal colour on the current day and
                    // in the history colour on any other day, with no availability fill or hint.
                    if (info.code_meals.equals("M02") && info.meals_state) {
                        canvas.drawRoundRect(rect_lunch, 5, 5, calendar.isCurrentDay() ? mLunchBgPaint : mHistoryDayBgPaint);
                        canvas.drawText(context.getString(R.string.order_meal_lunch_type), day_middle_x, day_middle_y, mLunchTextPaint);
                    } else if (info.code_meals.equals("M03") && info.meals_state) {
                        canvas.drawRoundRect(rect_dinner, 5, 5, calendar.isCurrentDay() ? mDinnerBgPaint : mHistoryDayBgPaint);
                        canvas.drawText(context.getString(R.string.order_meal_dinner_type), day_middle_x, day_middle_y + dipToPx(context, 22), mDinnerTextPaint);
                    }
                }
            }
        } else {
            canvas.drawRect(mPadding + x, mPadding + y, x - mPadding + mItemWidth, y - mPadding + mItemHeight, mNonCurrentDayPaint);
        }

        // The current day gets the thick inset outline; other days get the thin outline on the
        // exact cell bounds.
        if (calendar.isCurrentDay()) {
            canvas.drawRect(mPadding + x, mPadding + y, x - mPadding + mItemWidth, y - mPadding + mItemHeight, mCurDayMarginPaint);
        } else {
            canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mMarginPaint);
        }

        // The day number has two digits and is right-aligned at the cell centre, a third of the
        // cell height above the library's text baseline.
        canvas.drawText(String.format(Locale.getDefault(), "%02d", calendar.getDay()), day_middle_x, mTextBaseLine + (y - mItemHeight / 3), calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
    }

    /**
     * Rounds to the nearest pixel: 12dp at density 2.0 gives 24 + 0.5 = 24.5, truncated to 24.
     */
    private static int dipToPx(Context pContext, float pDip) {
        float density = pContext.getResources().getDisplayMetrics().density;
        return (int) (pDip * density + 0.5f);
    }

    /**
     * Scheme markers are not drawn separately; the meal badges come from onDrawText.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return true;
    }

    /**
     * True when the day's time from calendar.getTimeInMillis() is earlier than the current
     * instant. The answer for the present day therefore depends on which time of day that value
     * holds.
     */
    public boolean isHistoryDate(Calendar calendar) {
        java.util.Calendar curCalendar = java.util.Calendar.getInstance();
        long time_diff = calendar.getTimeInMillis() - curCalendar.getTimeInMillis();
        if (time_diff < 0)
            return true;
        else
            return false;
    }
}
