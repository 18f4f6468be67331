/*
 * One student's report-card row for a list, mapped from JSON through Gson. It holds three test
 * score strings, written and oral scores with their totals, an average, exam and course names, and
 * parent review data.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ReportCardChild {

    // 作為ListView Item 選取狀態
    public boolean checked;

    @SerializedName("updateUser_id")
    @Expose
    public long updateUserId;

    @SerializedName("examReportCardDetail_id")
    @Expose
    public long examReportCardDetailId;

    @SerializedName("updateUserName")
    @Expose
    public String updateUserName;

    @SerializedName("student_id")
    @Expose
    public long studentId;

    @SerializedName("studentName")
    @Expose
    public String studentName;

    @SerializedName("testOneScore")
    @Expose
    public String testOneScore;

    @SerializedName("testTwoScore")
    @Expose
    public String testTwoScore;

    @SerializedName("testThrScore")
    @Expose
    public String testThrScore;

    /**
     * These scores are floats, while the three test scores above are strings.
     */
    @SerializedName("writtenScore")
    @Expose
    public float writtenScore;

    @SerializedName("oralScore")
    @Expose
    public float oralScore;

    @SerializedName("writtenTotalScore")
    @Expose
    public float writtenTotalScore;

    @SerializedName("oralTotalScore")
    @Expose
    public float oralTotalScore;

    @SerializedName("averageScore")
    @Expose
    public float averageScore;

    @SerializedName("isFinal")
    @Expose
    public boolean isFinal;

    @SerializedName("examDate")
    @Expose
    public Date examDate;

    @SerializedName("courseName")
    @Expose
    public String courseName;

    @SerializedName("programName")
    @Expose
    public String programName;

    @SerializedName("parentReviewTime")
    @Expose
    public Date parentReviewTime;

    /**
     * This is a boolean here, unlike the int missExam of PumpkinCardDetail.
     */
    @SerializedName("missExam")
    @Expose
    public boolean missExam;

    @SerializedName("parentReviewMsg_id")
    @Expose
    public long parentReviewMsgId;

    @SerializedName("examName")
    @Expose
    public String examName;

    /**
     * True only for a non-null time after the epoch, so a Date with getTime() of 0 counts as not
     * reviewed.
     */
    public boolean isParentReviewed() {
        return parentReviewTime != null && parentReviewTime.getTime() > 0;
    }
}
