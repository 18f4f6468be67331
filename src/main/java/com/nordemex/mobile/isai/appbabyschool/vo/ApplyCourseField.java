/*
 * One name-value pair from a course application form.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class ApplyCourseField {
    public String name;//报名信息-名称
    public String value;//报名信息-值
}
