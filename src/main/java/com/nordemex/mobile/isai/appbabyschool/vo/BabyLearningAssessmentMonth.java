/*
 * Identifies one learning assessment by its id, with its year and month.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class BabyLearningAssessmentMonth implements Serializable {
	public long learnTest_id;
	public int year;
	public int month;
}
