/*
 * Meals for one date, with a name and a picture reference for each of three meals.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolMealItem {
	public String date;
	public String breakfastName,snackName,lunchName;
	public String breakfastPic,snackPic,lunchPic;
}
