/*
 * Log record of one exam score entry: exam type and name, course, teacher, user id and nickname,
 * and record and review times.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;

public class MultiSubjectScoreLog implements Serializable {
    public int examScoreId;
    public Date recordTime;
    public Date reviewTime;
    public int examType;
    public String examName;
    public String courseName;
    public int teacherId;
    public String teacherName;
    public int userId;
    public String nickname;
}
