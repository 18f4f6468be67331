/*
 * Student id and nickname with a mutable isChecked flag.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class Student {

	public long userId;
	public String nickname;
	public boolean isChecked;

}
