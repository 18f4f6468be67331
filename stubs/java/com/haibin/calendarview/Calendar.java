// Stand-in for the unserved com.haibin:calendarview: written from this app's callers; only the members they use.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;

/**
 * One day cell of the month grid. The month is 1-based (1 = January). A CalendarView keeps the
 * same Calendar objects for a month while it is shown, so schemes added while drawing are still
 * there when the day is tapped.
 */
public class Calendar {

    private final int year;
    private final int month;
    private final int day;
    private final boolean currentMonth;
    private final boolean currentDay;
    private List<Scheme> schemes;

    Calendar(int year, int month, int day, boolean currentMonth, boolean currentDay) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Local midnight at the start of this day.
     */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /**
     * True when this day is today.
     */
    public boolean isCurrentDay() {
        return currentDay;
    }

    /**
     * True when this day belongs to the month the view shows, false for the leading and trailing
     * days of the neighbouring months.
     */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /**
     * Null until the first scheme is added.
     */
    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void addScheme(Scheme scheme) {
        if (schemes == null) {
            schemes = new ArrayList<Scheme>();
        }
        schemes.add(scheme);
    }

    boolean hasScheme() {
        return schemes != null && schemes.size() > 0;
    }

    boolean isSameDay(int y, int m, int d) {
        return year == y && month == m && day == d;
    }

    /**
     * java.util.Calendar's day of week: 1 = Sunday ... 7 = Saturday.
     */
    int getWeek() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(java.util.Calendar.DAY_OF_WEEK);
    }

    /**
     * A mark attached to a day; the app keeps its own data object in it.
     */
    public static class Scheme {

        private Object obj;

        public Scheme() {
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }

        public Object getObj() {
            return obj;
        }
    }
}
