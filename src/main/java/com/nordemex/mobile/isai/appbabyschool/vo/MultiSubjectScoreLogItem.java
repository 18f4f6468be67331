/*
 * One exam's result sheet: teacher, comment, message id and per-subject ExamScoreDetail list.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MultiSubjectScoreLogItem {
    public String examName;
    public long msgId;
    public String generalComment;
    public String teacherName;
    public long teacherId;
    //各科目成績
    public List<ExamScoreDetail> scoreList;

    /**
     * Separate flags for showing the average, the percentage and the PR value.
     */
    public boolean showAverage;
    public boolean showPercentage;
    public boolean showPr;
}
