/*
 * Groups StoreFood items under one meal code and its description.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MealMonthRecord {
    public String code_meals; //M01 M02
    public String desc_meals; //"早餐", "午餐"

    public List<StoreFood> foods;
}
