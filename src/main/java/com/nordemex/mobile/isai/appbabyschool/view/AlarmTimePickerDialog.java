package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker for the schedule editor's start and end times.
 */
public class AlarmTimePickerDialog extends TimePickerDialog {

    /**
     * Passes everything unchanged to TimePickerDialog. hourOfDay is 0 to 23 in both view modes.
     */
    public AlarmTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
