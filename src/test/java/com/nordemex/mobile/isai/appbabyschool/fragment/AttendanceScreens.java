package com.nordemex.mobile.isai.appbabyschool.fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** What the attendance and pick-up tests share beside AppDriver: the class and the days. */
final class AttendanceScreens {

    static final String CLASS = "[{\"targetId\":301,\"targetName\":\"Sunflower Class\"}]";

    private AttendanceScreens() {
    }

    /** A day counted from today, in the given pattern. */
    static String day(int offset, String pattern) {
        // The offset may be negative or cross a month or year, and Calendar.add rolls the date
        // over. Locale.US keeps month and day names in English whatever the device locale is.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }
}
