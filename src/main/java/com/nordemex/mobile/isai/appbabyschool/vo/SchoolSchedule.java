/*
 * Base schedule entry with an id, a date as text, a name and a file path; SchoolMeal extends it.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolSchedule {

	public long id;
	public String date;
	public String name;
	public String filePath;
	

}
