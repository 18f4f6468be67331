/*
 * Per-student row of a PumpkinCard, carrying scores as strings, approval and missed-exam state,
 * parent review data and a map of selection values. isChecked and missExamOriginal have no Gson
 * annotations and exist only in the app. missExamOriginal is filled by
 * PumpkinCard.fillMissExamOriginalValue. isEditable combines approved and missExam.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Hashtable;

public class PumpkinCardDetail {
    public boolean isChecked; // app 端用
    public int missExamOriginal; // app 端用

    @SerializedName("reportCardDetail_id")
    @Expose
    public long reportCardDetail_id;

    @SerializedName("reportCard_id")
    @Expose
    public long reportCard_id;

    @SerializedName("student_id")
    @Expose
    public long student_id;

    @SerializedName("parent_id")
    @Expose
    public long parent_id;

    @SerializedName("studentName")
    @Expose
    public String studentName;

    @SerializedName("approved")
    @Expose
    public boolean approved;

    @SerializedName("approveReviewMsg_id")
    @Expose
    public long approveReviewMsg_id;

    @SerializedName("missExam")
    @Expose
    public int missExam;

    @SerializedName("oral")
    @Expose
    public String oral;

    @SerializedName("quiz")
    @Expose
    public String quiz;

    @SerializedName("written")
    @Expose
    public String written;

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

    /**
     * The JSON key final is a Java keyword, hence the name finalGrade.
     */
    @SerializedName("final")
    @Expose
    public String finalGrade;

    @SerializedName("speeches")
    @Expose
    public String speeches;

    @SerializedName("participation")
    @Expose
    public String participation;

    @SerializedName("avg")
    @Expose
    public String avg;

    @SerializedName("classAvg")
    @Expose
    public String classAvg;

    @SerializedName("parentMsg")
    @Expose
    public String parentMsg;

    /**
     * Private and lazily created, so callers reach it through getSelectionValue and never receive
     * null.
     */
    @SerializedName("selectionValue")
    @Expose
    private Hashtable<String, Integer> selectionValue;

    @SerializedName("parentReviewTime")
    @Expose
    public Date parentReviewTime;

    @SerializedName("teacherComment")
    @Expose
    public String teacherComment;

    /**
     * On first use this creates and stores an empty Hashtable, so entries put into the returned
     * map stay on this row. Hashtable rejects null keys and values with NullPointerException.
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
     * Editable while unapproved, or when missExam equals 2 even if approved. For example, approved
     * with missExam 1 gives false, and approved with missExam 2 gives true.
     */
    public boolean isEditable() {
        if (!approved || missExam == 2) {
            return true;
        }

        return false;
    }
}
