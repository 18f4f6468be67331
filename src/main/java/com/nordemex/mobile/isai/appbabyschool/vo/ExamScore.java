/*
 * Holds an exam score header for Gson. Fields marked @Expose map to the JSON keys named in
 * @SerializedName, or to the field name when that annotation is absent. status and isChecked have
 * no @Expose, so a Gson instance built to honour @Expose skips them. The id is stored as a long
 * but read and written through int accessors.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * table examScore,examSubject,examScoreDetail
 */
public class ExamScore implements Serializable {

    /**
     * Named codes 1 to 4 for exam types; examType is a plain int, so no value is enforced.
     */
    public static final int EXAM_TYPE_CLASS = 1;
    public static final int EXAM_TYPE_COMPUTER = 2;
    public static final int EXAM_TYPE_MULTI_EXAM_SCORE = 3;
    public static final int EXAM_TYPE_SCORE_LEVEL = 4;

    @Expose
    @SerializedName("courseName")
    public String courseName;
    @Expose
    @SerializedName("examDate")
    public Date examDate;

    @Expose
    @SerializedName("examType")
    public int examType;//1.classExam 2.computer exam
    @Expose
    @SerializedName("examScoreId")
    public long examScoreId;
    @Expose
    @SerializedName("examName")
    public String examName;
    @Expose
    @SerializedName("courseId")
    public int courseId;
    @Expose
    @SerializedName("inputCommonAvg")
    //教務輸入平均(String因可能輸入ABC)
    public String inputCommonAvg;
    /**
     * Also a String rather than a number, like inputCommonAvg.
     */
    @Expose
    @SerializedName("inputPercentAvg")
    public String inputPercentAvg;
    @Expose
    @SerializedName("enableExamAvgScore")
    public int enableExamAvgScore; //是否開放平均成績
    @Expose
    @SerializedName("updateUser_id")
    public long updateUserId;
    @Expose
    @SerializedName("updateUserName")
    public String updateUserName;
    @Expose
    @SerializedName("totalScore")
    public float totalScore;//總分數
    @Expose
    @SerializedName("schoolProgram_id")
    public int schoolProgramId;
    @Expose
    @SerializedName("programName")
    public String programName;
    @Expose
    @SerializedName("approved")
    public boolean approved;
    @Expose
    @SerializedName("approveReviewMsg_id")
    public long approveReviewMsgId;
    @Expose
    public boolean showPercentage;
    @Expose
    public boolean showPr;
    @Expose
    public boolean showAverage;
    @Expose
    public String generalComment;


    public int status;//狀態

    //目前UI使用
    public boolean isChecked;

    public ExamScore(){

    }
    /**
     * The cast keeps the low 32 bits, so an id above Integer.MAX_VALUE wraps; for example,
     * 2147483648 comes back as -2147483648.
     */
    public int getExamScoreId() {
        return (int)examScoreId;
    }

    /**
     * The int argument widens to long, so this setter cannot store an id beyond int range.
     */
    public void setExamScoreId(int examScoreId) {
        this.examScoreId = examScoreId;
    }
}
