/*
 * System bulletin that has both a date string and an issuedTime Date field.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class SysBulletin {

	
	public int id;
	public String name;
	public String content;
	public String filePath;
	public String date;
	public Date issuedTime;
	
}
