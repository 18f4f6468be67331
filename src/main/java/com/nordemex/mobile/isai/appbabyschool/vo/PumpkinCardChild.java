/*
 * One student's row in a report-card list, with score strings, class average, parent message and
 * review time mapped from JSON through Gson. The unannotated checked flag stays on the app side
 * only.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PumpkinCardChild {
    // 作為ListView Item 選取狀態
    public boolean checked;

    @SerializedName("reportCardDetail_id")
    @Expose
    public long reportCardDetail_id;

    @SerializedName("reportCard_id")
    @Expose
    public long reportCard_id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("schoolCourse_id")
    @Expose
    public long schoolCourse_id;

    @SerializedName("courseName")
    @Expose
    public String courseName;

    @SerializedName("student_id")
    @Expose
    public long student_id;

    @SerializedName("studentName")
    @Expose
    public String studentName;

    @SerializedName("updateUser_id")
    @Expose
    public long updateUser_id;

    @SerializedName("oral")
    @Expose
    public String oral;

    @SerializedName("quiz")
    @Expose
    public String quiz;

    @SerializedName("written")
    @Expose
    public String written;

    /**
     * final is a Java keyword, so the JSON key final is bound to finalGrade.
     */
    @SerializedName("final")
    @Expose
    public String finalGrade;

    @SerializedName("midterm_test")
    @Expose
    public String midterm_test;

    @SerializedName("final_test")
    @Expose
    public String final_test;

    @SerializedName("homework1")
    @Expose
    public String homework1;

    @SerializedName("homework2")
    @Expose
    public String homework2;

    @SerializedName("speeches")
    @Expose
    public String speeches;

    @SerializedName("participation")
    @Expose
    public String participation;

    @SerializedName("classAvg")
    @Expose
    public String classAvg;

    @SerializedName("parentMsg")
    @Expose
    public String parentMsg;

    @SerializedName("int_missExam")
    @Expose
    public int int_missExam;

    @SerializedName("parentReviewTime")
    @Expose
    public Date parentReviewTime;

    /**
     * examDate is a String here, unlike the Date in PumpkinCard, so it arrives unparsed.
     */
    @SerializedName("examDate")
    @Expose
    public String examDate;

    /**
     * Counts as reviewed only when the time is set and after the epoch: null gives false,
     * getTime() of 0 gives false, and any positive millisecond value gives true.
     */
    public boolean isParentReviewed() {
        return parentReviewTime != null && parentReviewTime.getTime() > 0;
    }
}
