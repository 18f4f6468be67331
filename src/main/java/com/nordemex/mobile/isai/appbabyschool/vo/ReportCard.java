/*
 * Exam report card for one course and program, mapped from JSON through Gson. It holds total
 * written and oral scores, per-student ReportCardDetail rows, selection options, skill names and a
 * final flag. isApproved scans the rows, and fillValue copies a loaded card into this one.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ReportCard {
    /**
     * Not annotated and never touched by fillValue, so these keep whatever the caller set.
     */
    public long userId;
    public String apiToken;

    @SerializedName("examReportCard_id")
    @Expose
    public long examReportCardId;

    @SerializedName("schoolCourse_id")
    @Expose
    public long schoolCourseId;

    @SerializedName("schoolProgram_id")
    @Expose
    public long schoolProgramId;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("programName")
    @Expose
    public String programName;

    @SerializedName("courseName")
    @Expose
    public String courseName;

    @SerializedName("examDate")
    @Expose
    public Date examDate;

    @SerializedName("issueTime")
    @Expose
    public Date issueTime;

    @SerializedName("writtenTotalScore")
    @Expose
    public float writtenTotalScore;

    @SerializedName("oralTotalScore")
    @Expose
    public float oralTotalScore;

    @SerializedName("detailList")
    @Expose
    public List<ReportCardDetail> detailList = null;

    @SerializedName("skillNameList")
    @Expose
    public List<String> skillNameList = null;

    @SerializedName("selectionList")
    @Expose
    public List<ReportCardSelection> selectionList = null;

    @SerializedName("isFinal")
    @Expose
    public boolean isFinal;

    /**
     * A single approved row makes the whole card count as approved, and a null or empty detailList
     * gives false.
     */
    public boolean isApproved() {
        if (detailList == null) {
            return false;
        }

        for (ReportCardDetail detail : detailList) {
            if (detail.approved) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies all fourteen annotated fields. Afterwards detailList, selectionList and skillNameList
     * are shared by reference, so an edit to a row through either card shows in both. A null
     * argument throws NullPointerException.
     */
    public void fillValue(ReportCard reportCard) {
        examReportCardId = reportCard.examReportCardId;
        schoolCourseId = reportCard.schoolCourseId;
        schoolProgramId = reportCard.schoolProgramId;
        examDate = reportCard.examDate;
        issueTime = reportCard.issueTime;
        name = reportCard.name;
        writtenTotalScore = reportCard.writtenTotalScore;
        oralTotalScore = reportCard.oralTotalScore;
        courseName = reportCard.courseName;
        programName = reportCard.programName;
        detailList = reportCard.detailList;
        selectionList = reportCard.selectionList;
        isFinal = reportCard.isFinal;
        skillNameList = reportCard.skillNameList;
    }
}
