/*
 * Holds one lesson teacher's number, name, description and avatar.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class ClassLesnTeacher {
    public String emp_no;
    public String emp_name;
    public String desc_class_teacher;
    public String emp_avatar;
}
