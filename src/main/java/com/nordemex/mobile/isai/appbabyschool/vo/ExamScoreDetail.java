/*
 * Holds one student's score row for an exam subject, plus that subject's total, highest, lowest
 * and class-average figures.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class ExamScoreDetail {

    public long userId;
    public String nickname;
    /**
     * With -1 as the default, an unassigned score can be told apart from a real 0.
     */
    public float score=-1;//預設為-1
    public int pr;
    public double percentage;
    public String scoreLevel;
    public int examCommentId;
    public String comment;
    public int examScoreDetailId;
    public int examScoreId;
    public int examSubjectId;
    public String examSubjectName;
    public float subjectTotalScore;
    public float highestScore;
    public float lowestScore;
    public float classAvg;
    public Date reviewTime;
}
