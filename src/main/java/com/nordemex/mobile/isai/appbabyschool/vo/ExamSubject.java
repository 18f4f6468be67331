/*
 * Holds an exam subject with its total score, per-student score rows and summary figures.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import java.util.List;

/**
 * table examSubject
 */
public class ExamSubject {
    public int examSubjectId;
    public String subjectName;
    public float subjectTotalScore;//科目總分
    public List<ExamScoreDetail> scoreList;

    public float percentage;
    public float averageScore;
    public int count;

    public ExamSubject(){
    }
    @Override
    public String toString() {
        // Returns "" for a null or empty name, so a view that shows toString gets a blank label
        // rather than "null".
        return TextUtils.isEmpty(subjectName)?"":subjectName;
    }
}
