/*
 * Report card for one course exam, holding per-student detail rows, selection options and skill
 * names mapped from JSON through Gson. isApproved scans the detail rows, and fillValue copies a
 * loaded card into this one. fillMissExamOriginalValue snapshots each row's missExam into
 * missExamOriginal. Call it after detailList is filled, because it does nothing while the list is
 * null.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class PumpkinCard {
    /**
     * userId and apiToken carry no Gson annotations, and fillValue leaves them untouched.
     */
    public long userId;
    public String apiToken;

    @SerializedName("reportCard_id")
    @Expose
    public long reportCard_id;

    @SerializedName("school_id")
    @Expose
    public long school_id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("schoolCourse_id")
    @Expose
    public long schoolCourse_id;

    @SerializedName("courseName")
    @Expose
    public String courseName;

    @SerializedName("examDate")
    @Expose
    public Date examDate;

    @SerializedName("issueTime")
    @Expose
    public Date issueTime;

    @SerializedName("detailList")
    @Expose
    public List<PumpkinCardDetail> detailList = null;

    @SerializedName("selectionList")
    @Expose
    public List<PumpkinCardSelection> selectionList = null;

    @SerializedName("skillNameList")
    @Expose
    public List<String> skillNameList = null;

    @SerializedName("isExist")
    @Expose
    public int isExist;

    /**
     * Returns true as soon as any row is approved, and a null or empty list gives false. For
     * example, with rows unapproved, approved, unapproved, the loop returns at the second row.
     */
    public boolean isApproved() {
        if (detailList == null) {
            return false;
        }

        for (PumpkinCardDetail detail : detailList) {
            if (detail.approved) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies every annotated field except isExist. The three lists are assigned by reference, so
     * both cards then share the same list and row objects. A null argument throws
     * NullPointerException.
     */
    public void fillValue(PumpkinCard pumpkinCard) {
        reportCard_id = pumpkinCard.reportCard_id;
        school_id = pumpkinCard.school_id;
        name = pumpkinCard.name;
        schoolCourse_id = pumpkinCard.schoolCourse_id;
        courseName = pumpkinCard.courseName;
        examDate = pumpkinCard.examDate;
        issueTime = pumpkinCard.issueTime;
        detailList = pumpkinCard.detailList;
        selectionList = pumpkinCard.selectionList;
        skillNameList = pumpkinCard.skillNameList;
    }

    // missExamOriginal 用來備份缺考原值
    public void fillMissExamOriginalValue() {
        if (detailList != null) {
            for (PumpkinCardDetail detail : detailList) {
                detail.missExamOriginal = detail.missExam;
            }
        }
    }
}
