/*
 * One ordered meal line: meal code and date, restaurant, food name, image, quantity, price and
 * amount, overdue and claim flags, and nested StoreFood items.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

public class OrderMeal implements Serializable {
    public String food_no;
    public String code_meals; //M01 M02
    public String meals_name;
    public String desc_meals; //"早餐", "午餐"
    /**
     * Kept as a string in the shown slash format; nothing here parses it.
     */
    public String meals_date; //"2016/02/05"
    public String meals_no;

    public String rest_name;
    public int qty;
    public String food_name; //"貝果"
    public String food_img; //{SYS_STORE_URL}或http圖片網址
    public int food_price;
    public int food_amt;
    public boolean is_overdue;
    public boolean is_claim;

    public List<StoreFood> foods;
}
