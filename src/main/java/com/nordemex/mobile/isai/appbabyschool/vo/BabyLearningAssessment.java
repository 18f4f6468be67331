/*
 * Serializable learning assessment for one student in a given year and month, holding an overall
 * integration score, five subject scores and audit fields kept as strings.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class BabyLearningAssessment implements Serializable {

    public long student_id;
	public String studentName;
	public String photo;
	public String courseName;
	public String strBirthday;
	public int year;
	public int month;
	public int integrationScore;
	public int intellectScore;
	public int mathScore;
	public int senseScore;
	public int spaceScore;
	public int memoryScore;
	public String updateUser;
	public String updateTime;
	public String createTime;
	public long learnTest_id;
}
