/*
 * Summarizes a child's monthly meal orders with deposit and prepaid totals alongside the OrderMeal
 * entries.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MealsOrderRecord {
    public int deposit_amt; //訂金
    public int meals_month_amt; //月預訂總計
    public String use_name; //孩童姓名
    public int deposit_month_amt; //月預付總計

    public List<OrderMeal> meals; //無序排列
}
