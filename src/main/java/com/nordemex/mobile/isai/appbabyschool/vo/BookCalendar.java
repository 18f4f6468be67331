package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

/**
 * Per-day flags used to mark borrow and return days on a calendar.
 */
public class BookCalendar {
    public Date date;

    // 某个学生借出了 该日期的书
    public boolean borrowStatus;

    // 某个学生 还了书 在该日期
    public boolean returnStatus;
}
