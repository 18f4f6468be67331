/*
 * One news entry's summary data; isReply is stored as an int, not a boolean.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolNews {
	
	public long content_id;
	public String category_name;
	public String title;
	public String img;
	public int isReply;
	
}
