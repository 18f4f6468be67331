/*
 * Adds a teaching number, a grade name and a school course id and name to the base fields.
 * Parceling writes only the base id and name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

public class TeachingModel extends DigitalBaseModel {
    public String teaching_no;
    public String grade_name;
    public String schoolcourse_id;
    public String schoolcourse_nm;
}
