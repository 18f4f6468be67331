/*
 * Course listing entry whose period is held twice: as the preformatted duration string and as the
 * startDate and endDate Date values.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

/**
 *
 "courseId": "88",
 "subjectName": "共客科(教师)",
 "courseName": "共客科(教师)B班",
 "teacherName": "...",
 "enrollDate": "",
 "duration": "2016/02/21 ~ 2016/02/27"

 */
public class SchoolCourseItem {

    public int courseId;
    public String courseName;
    public String enrollDate;
    public String teacherName;
    public String subjectName;
    public String duration;

    //用于接口直接返回
    public Date startDate;
    public Date endDate;
}
