/*
 * One calendar entry, with dates and content kept as plain strings.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolCalendarItem {
    public String name;
    public String startDate;
    public String endDate;
    public String content;
    public String filePath;
}
