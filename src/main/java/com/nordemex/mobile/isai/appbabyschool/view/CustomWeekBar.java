/*
 * Shows the seven weekday labels above the calendar. It relabels them when the first day of the
 * week changes, and it highlights the label for the selected date's column. The constructor
 * inflates the label views and loads the names in Sunday-first order. onWeekStartChange maps each
 * child position to a name through getWeekString, and onDateSelected moves the selected state from
 * the remembered child to the new one.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.nordemex.mobile.isai.appbabyschool.R;

/**
 * 自定义WeekBar
 */
public class CustomWeekBar extends WeekBar {
     
	/**
	 * Starts at 0, so the first selection clears child 0 before marking the new column.
	 */
	private int mPreSelectedIndex; /* 前一次选中的索引 */
	private String[] mWeekList;

	public CustomWeekBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.order_meal_custom_weekbar, this, true);
		setBackgroundColor(getResources().getColor(R.color.order_meal_calendar_week_bar_bg));
		// Order is Sunday to Saturday; getWeekString depends on index 0 being Sunday.
		mWeekList = new String[]{getResources().getString(R.string.custom_week_bar_sunday),
				getResources().getString(R.string.custom_week_bar_monday),
				getResources().getString(R.string.custom_week_bar_tuesday),
				getResources().getString(R.string.custom_week_bar_wednesday),
				getResources().getString(R.string.custom_week_bar_thursday),
				getResources().getString(R.string.custom_week_bar_friday),
				getResources().getString(R.string.custom_week_bar_saturday)
		};
	}

	@Override
	protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
		// The previous label is cleared first so only one column stays selected; the new index
		// comes from the library's getViewIndexByCalendar for the given week start.
		getChildAt(mPreSelectedIndex).setSelected(false);
		int iCurrIndex = getViewIndexByCalendar(calendar, weekStart);
		getChildAt(iCurrIndex).setSelected(true);
		mPreSelectedIndex = iCurrIndex;
	}

	@Override
	protected void onWeekStartChange(int weekStart) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setText(this.getWeekString(i, weekStart));
		}
	}

	private String getWeekString(int index, int weekStart){
		String[] mWeekList = this.mWeekList;
		// 1: 周日开始, 2: 周一开始, 其他: 周六开始
		if (weekStart == 1) {
			return mWeekList[index];
		}else if (weekStart == 2) {
			// Monday-first: child 0 shows index 1 (Monday), and child 6 wraps to index 0 (Sunday).
			return mWeekList[index == 6 ? 0 : index + 1];
		}else {
			// Any other week start is treated as Saturday-first: child 0 shows index 6 (Saturday),
			// and child 3 shows index 2 (Tuesday).
			if (index == 0) {
				return mWeekList[6];
			}else {
				return mWeekList[index-1];
			}
		}
	}
}
