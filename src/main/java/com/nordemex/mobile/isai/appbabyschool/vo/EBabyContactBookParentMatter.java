/*
 * Holds one parent-submitted child-condition record for a student on an issue date. It carries the
 * parent's status data and separate parent and teacher messages with their review times.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

/**
 * Class: EBabyContactBookParentMatter
 * <p>
 * Purpose: 托育 聯絡簿家長幼兒情況
 */
public class EBabyContactBookParentMatter {
	public int matter_id;
	public int school_id;
	public int parent_id;
	public int student_id;
	public String student_nm;
	public String parentStatusData;

	public Date issueDate;

	public String schoolCourse_nm;
	public String editableTime;

	public String parentMsg;
	public Date parentReviewTime;
	public String teacherMsg;
	public Date teacherReviewTime;
}
