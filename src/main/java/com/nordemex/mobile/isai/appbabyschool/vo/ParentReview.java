/*
 * Review record of one study log: exam and course, teacher, user and nickname, score level,
 * comment, float scores with totals and averages, program and study content, record and review
 * times, and a message id.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class ParentReview {
    /**
     * Selection flag held alongside the server fields; its default is false.
     */
    public boolean checked;
    public long studyLogId;
    public String examName;
    public String courseName;
    public long teacherId;
    public String teacherName;
    public long userId;
    public String nickname;
    public int examType;
    public String examScoreLevel;
    public String examComment;
    public int enableExamAvgScore;
    public String programName;
    public String studyContent;
    public Date recordTime;
    public Date reviewTime;
    public int examScoreDetailId;

    public float eaxmAverageScore;
    public float examScore;
    public float examTotalScore;
    /**
     * These averages are strings, unlike the float scores above, and nothing here converts between
     * the two.
     */
    public String inputPercentAvg;
    public String inputCommonAvg;
    public int msgId;
}
