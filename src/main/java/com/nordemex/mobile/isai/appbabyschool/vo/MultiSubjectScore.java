/*
 * Pairs per-subject exam lists with students' total average lists.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MultiSubjectScore {
    public List<ExamSubject> examSubjectList;
    public List<StudTotalAverage> totalAvgList;
}
