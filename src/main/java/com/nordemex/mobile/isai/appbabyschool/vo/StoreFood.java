/*
 * One food item with price, quantity and amount integers, meal date and store name. It is
 * Serializable, so it can be written with Java serialization; qty is a field separate from
 * food_qty.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class StoreFood implements Serializable {
	public String food_no;
	public String food_name;
	public String desc_meals;
	public String food_remk;
	public String code_meals;
	public int food_price;
	public int food_qty;
	public int food_amt;
	public String food_img;
	public String meal_date;
	public String meals_no;
	public String rest_name;
	public int qty;
}
