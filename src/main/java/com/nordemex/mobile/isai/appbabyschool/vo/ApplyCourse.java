/*
 * One course application: the time it was submitted plus its name-value form fields.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class ApplyCourse {
    public String applyTime;
    public List<ApplyCourseField> fieldList;
}
