/*
 * Schedule entry that adds a list of daily meal items to the SchoolSchedule fields.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SchoolMeal extends SchoolSchedule{
	public List<SchoolMealItem> itemList;
}
