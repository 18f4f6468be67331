// Stand-in for the unserved monthandyearpicker (whiteelephant): written from this app's callers; only the members they use.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;

/**
 * A dialog with a month wheel and a year wheel. Months are 0-based (0 = January), as in
 * java.util.Calendar; OK reports the picked month and year.
 */
public class MonthPickerDialog {

    private final AlertDialog mDialog;

    private MonthPickerDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        mDialog.show();
    }

    public interface OnDateSetListener {

        void onDateSet(int selectedMonth, int selectedYear);
    }

    public static class Builder {

        private final Context mContext;
        private final OnDateSetListener mListener;
        private final int mYear;
        private final int mMonth;

        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            mContext = context;
            mListener = listener;
            mYear = year;
            mMonth = month;
        }

        /**
         * The year wheel runs 100 years either side of the starting year.
         */
        public MonthPickerDialog build() {
            // The month is chosen on a wheel of short month names here, unlike the library, which
            // lays the months out as a grid.
            final NumberPicker monthPicker = new NumberPicker(mContext);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(11);
            String[] months = new String[12];
            System.arraycopy(new DateFormatSymbols().getShortMonths(), 0, months, 0, 12);
            monthPicker.setDisplayedValues(months);
            monthPicker.setValue(mMonth);

            final NumberPicker yearPicker = new NumberPicker(mContext);
            yearPicker.setMinValue(mYear - 100);
            yearPicker.setMaxValue(mYear + 100);
            yearPicker.setValue(mYear);
            yearPicker.setWrapSelectorWheel(false);

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            layout.addView(monthPicker);
            layout.addView(yearPicker);

            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.onDateSet(monthPicker.getValue(), yearPicker.getValue());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            return new MonthPickerDialog(dialog);
        }
    }
}
