/*
 * Holds one row of the student contact book list: course and student ids and names, a status id,
 * the issue time, two message strings and a bubble count.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 學生寶寶電子聯絡簿清單 ViewModel Class
 */
public class EBabyContactBookChild implements Serializable {

    public int schoolCourse_id;
    public int contactDetail_id;
    public int contactStatus_id;
    public int student_id;
    public Date issueTime;
    public String firstMsg;
    public String secondMsg;

    public String schoolCourse_nm;
    public String student_nm;

    /**
     * 提示數量(不重覆)
     */
    public int bubbleCount;

}
