/*
 * Links a user id and nickname to one course name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class CourseStudent
{
    public long userId;
    public String nickname;
    public String courseName;
}
