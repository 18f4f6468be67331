/*
 * Describes a lesson schedule as a list of dates, each with its year, month, day and date text,
 * plus that day's classes with lesson id, class number and name, emp_name and lesson time.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class CurriculumModel
{
    public static class DateItem
    {
        public int year, month, day;
        public String date;
        public List<ClassItem> class_list;
    }

    public static class ClassItem
    {
        public int lesn_id;
        public String class_no;
        public String class_name;
        public String emp_name;
        public String lesn_time;
    }

    public List<DateItem> date_list;
}
