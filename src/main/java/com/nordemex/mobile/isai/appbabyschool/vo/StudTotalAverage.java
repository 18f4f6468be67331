/*
 * A student's total average as text, with a review time and per-subject scores.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;
import java.util.List;

public class StudTotalAverage {

	public long userId;
	public String nickname;
	public String totalAverage;
	public Date reviewTime;
	public List<StudSubjectScore> subjectScoreList;
	
}
