/*
 * News category record whose mutable checked field holds a selection state next to its id and
 * name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolNewsCategory {

	public long category_id;
	public String category_name;
	public boolean checked;
	
	
	
}
