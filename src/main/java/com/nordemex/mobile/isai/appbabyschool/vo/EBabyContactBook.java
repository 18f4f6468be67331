/*
 * Holds one contact book entry for a school course as public fields, with lists of student
 * entries, attachment and file records, and a bringRemkList of strings. It implements
 * Serializable, so Java serialization also needs the element types of these lists to be
 * serializable.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 學生寶寶聯絡簿 ViewModel Class
 */
public class EBabyContactBook implements Serializable {
    //聯絡簿
    public int schoolCourse_id;
    public int contact_id;
    public int school_id;
    //聯絡簿旗標
    public boolean isClassTeacher;
    public boolean approveLimit;
    //對應某一位學生(家長登入才有)
    public List<EBabyContactBookStudent> babyContactBookStudentList;
    public String commonNote;
    public Date issueDate;
    public String issueTime;
    //檔案清單
    public List<EBabyContactBookFile> babyContactBookAttachList;
    public List<EBabyContactBookFile> babyContactBookFileList;
    public String commonData;
    public List<String> bringRemkList;
    public String schoolCourse_nm;
    public int parentReplyDay;
}
