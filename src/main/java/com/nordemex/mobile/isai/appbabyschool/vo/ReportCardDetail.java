/*
 * Per-student row of a ReportCard with score strings and floats, approval, missed-exam and new
 * flags, a teacher comment, parent review data and a lazily created map of selection values.
 * isChecked has no Gson annotation and stays on the app side. isEditable depends only on approved.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Hashtable;

public class ReportCardDetail {

    @SerializedName("studentName")
    @Expose
    public String studentName;

    @SerializedName("student_id")
    @Expose
    public long studentId;

    public boolean isChecked; // app 端用

    @SerializedName("updateUser_id")
    @Expose
    public long updateUserId;

    @SerializedName("updateUserName")
    @Expose
    public String updateUserName;

    @SerializedName("examReportCard_id")
    @Expose
    public long examReportCardId;

    @SerializedName("examReportCardDetail_id")
    @Expose
    public long examReportCardDetailId;

    @SerializedName("approved")
    @Expose
    public boolean approved;

    @SerializedName("approveReviewMsg_id")
    @Expose
    public long approveReviewMsgId;

    @SerializedName("missExam")
    @Expose
    public boolean missExam;

    @SerializedName("isNew")
    @Expose
    public boolean isNew;

    @SerializedName("testOneScore")
    @Expose
    public String testOneScore;

    @SerializedName("testTwoScore")
    @Expose
    public String testTwoScore;

    @SerializedName("testThrScore")
    @Expose
    public String testThrScore;


    @SerializedName("writtenScore")
    @Expose
    public float writtenScore;

    @SerializedName("oralScore")
    @Expose
    public float oralScore;

    @SerializedName("teacherComment")
    @Expose
    public String teacherComment;

    /**
     * Kept private so callers go through getSelectionValue, which never returns null.
     */
    @SerializedName("selectionValue")
    @Expose
    private Hashtable<String, Integer> selectionValue;

    @SerializedName("averageScore")
    @Expose
    public float averageScore;

    @SerializedName("parentReviewTime")
    @Expose
    public Date parentReviewTime;

    @SerializedName("parentReviewMsg_id")
    @Expose
    public long parentReviewMsgId;

    @SerializedName("toNextLevel")
    @Expose
    public boolean toNextLevel;

    /**
     * The first call stores a new empty Hashtable, so later puts on the returned map persist in
     * this row. After setSelectionValue(null), the next call creates a fresh map.
     */
    public Hashtable<String, Integer> getSelectionValue() {
        if (selectionValue == null) {
            selectionValue = new Hashtable<>();
        }

        return selectionValue;
    }

    public void setSelectionValue(Hashtable<String, Integer> selectionValue) {
        this.selectionValue = selectionValue;
    }

    /**
     * Editable exactly when approved is false. missExam is not checked here, unlike in
     * PumpkinCardDetail.isEditable, so an approved missed-exam row stays locked.
     */
    public boolean isEditable() {
        if (!approved) {
            return true;
        }

        return false;
    }
}
