/*
 * One exam subject id with its score held as text.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class StudSubjectScore {

	public int examSubjectId;
	public String score;
	
}
