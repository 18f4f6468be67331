/*
 * Holds a single web address string for a news entry.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolNewsWebAddr {
	public String webUrl;
}
