/*
 * School meal order summary: restaurant contact details, integer totals for amount, students and
 * meals, and lists of class overviews and foods.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsMealsOrderSchoolSummary {
	public String restr_name;
	public String con_addr;
	public String con_tel_1;
	public String con_tel_2;
	public int meals_amt;
	public int meals_stud_count;
	public int meals_count;
	public int payment;
	public List<ClassMealsOverview> classlist;
	public List<StoreFood> foodlist; 
}
