/*
 * Describes one meal slot: meal code and description, store, date, expiry and state flags, store
 * amount and its StoreFood items. The constants give the codes that code_meals carries for lunch
 * and dinner.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

public class MealInfo implements Serializable {
    public static final String ORDER_MEAL_TYPE_DINNER = "M03";//晚餐
    public static final String ORDER_MEAL_TYPE_LUNCH = "M02";//午餐

    public String code_meals;
    public boolean meals_state;
    public String desc_meals;
    public String store_no;
    public String store_name;
    public boolean is_exp;
    public String meals_date;
    public int store_amt;

    public List<StoreFood> food_info;
}
