// Stand-in for the unserved com.haibin:calendarview: written from this app's callers; only the members they use.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A month calendar: a WeekBar above a MonthView, both made from the classes set on it. It opens
 * on the current month with today selected; weeks start on Sunday. Tapping a day selects it
 * (unless the intercept listener blocks it), and scrollToNext/scrollToPre move a month at a time.
 * Until setMonthView is called no grid is shown.
 */
public class CalendarView extends LinearLayout {

    private static final int WEEK_START = java.util.Calendar.SUNDAY;

    private WeekBar mWeekBar;
    private MonthView mMonthView;
    private int mItemHeight;

    private int mYear;
    private int mMonth;
    private List<Calendar> mItems;

    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;

    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mSelectListener;
    private OnCalendarInterceptListener mInterceptListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        // XML attributes such as item height and week start are ignored here, while the library
        // reads them from the layout.
        super(context, attrs);
        setOrientation(VERTICAL);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        java.util.Calendar today = java.util.Calendar.getInstance();
        mYear = today.get(java.util.Calendar.YEAR);
        mMonth = today.get(java.util.Calendar.MONTH) + 1;
        mSelYear = mYear;
        mSelMonth = mMonth;
        mSelDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        mItems = buildMonth(mYear, mMonth);
        setWeekBar(WeekBar.class);
    }

    public interface OnMonthChangeListener {

        /**
         * month is 1-based.
         */
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {

        /**
         * Not called by this view, which has no date range limits.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {

        /**
         * Returning true blocks selecting the day; onCalendarInterceptClick is told instead.
         */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    /**
     * The class must be a MonthView subclass with a public (Context) constructor. A new instance
     * replaces the current grid; the shown month and the selection are kept.
     */
    public void setMonthView(Class<?> cls) {
        MonthView monthView = (MonthView) newView(cls);
        monthView.mCalendarView = this;
        monthView.mItems = mItems;
        monthView.mItemHeight = mItemHeight;
        if (mMonthView != null) {
            removeView(mMonthView);
        }
        mMonthView = monthView;
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The class must be a WeekBar subclass with a public (Context) constructor.
     */
    public void setWeekBar(Class<?> cls) {
        WeekBar weekBar = (WeekBar) newView(cls);
        if (mWeekBar != null) {
            removeView(mWeekBar);
        }
        mWeekBar = weekBar;
        addView(mWeekBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWeekBar.onWeekStartChange(WEEK_START);
        Calendar selected = findSelected();
        if (selected != null) {
            mWeekBar.onDateSelected(selected, WEEK_START, false);
        }
    }

    public void setCalendarItemHeight(int height) {
        mItemHeight = height;
        if (mMonthView != null) {
            mMonthView.mItemHeight = height;
            mMonthView.requestLayout();
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
    }

    /**
     * Redraws the shown month, so month views pick up data that changed outside the calendar.
     */
    public void update() {
        if (mMonthView != null) {
            mMonthView.invalidate();
        }
    }

    public void scrollToNext() {
        if (mMonth == 12) {
            showMonth(mYear + 1, 1);
        } else {
            showMonth(mYear, mMonth + 1);
        }
    }

    public void scrollToPre() {
        if (mMonth == 1) {
            showMonth(mYear - 1, 12);
        } else {
            showMonth(mYear, mMonth - 1);
        }
    }

    /**
     * Unlike the library, changing month here neither moves the selection nor calls
     * onCalendarSelect.
     */
    private void showMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        mItems = buildMonth(year, month);
        if (mMonthView != null) {
            mMonthView.mItems = mItems;
            mMonthView.invalidate();
        }
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    boolean isSelected(Calendar calendar) {
        return calendar.isSameDay(mSelYear, mSelMonth, mSelDay);
    }

    void onDayClick(Calendar calendar) {
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        mSelYear = calendar.getYear();
        mSelMonth = calendar.getMonth();
        mSelDay = calendar.getDay();
        mMonthView.invalidate();
        mWeekBar.onDateSelected(calendar, WEEK_START, true);
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(calendar, true);
        }
    }

    private Calendar findSelected() {
        for (Calendar calendar : mItems) {
            if (isSelected(calendar)) {
                return calendar;
            }
        }
        return null;
    }

    private View newView(Class<?> cls) {
        try {
            return (View) cls.getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName() + "(Context)", e);
        }
    }

    /**
     * The 42 days of the 6-week grid that holds the given month (month 1-based).
     */
    private static List<Calendar> buildMonth(int year, int month) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        int todayYear = today.get(java.util.Calendar.YEAR);
        int todayMonth = today.get(java.util.Calendar.MONTH) + 1;
        int todayDay = today.get(java.util.Calendar.DAY_OF_MONTH);

        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int offset = (c.get(java.util.Calendar.DAY_OF_WEEK) - WEEK_START + 7) % 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -offset);

        List<Calendar> items = new ArrayList<Calendar>(42);
        for (int i = 0; i < 42; i++) {
            int y = c.get(java.util.Calendar.YEAR);
            int m = c.get(java.util.Calendar.MONTH) + 1;
            int d = c.get(java.util.Calendar.DAY_OF_MONTH);
            items.add(new Calendar(y, m, d, y == year && m == month,
                    y == todayYear && m == todayMonth && d == todayDay));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return items;
    }
}
