/*
 * Summarizes one class's meals: head count, total amount, claim flag, food list and orders.
 * Because it implements Serializable, Java serialization of it also needs every StoreFood and
 * OrderMeal in its lists to be serializable.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.List;

public class ClassMealsOverview implements Serializable{

    public String class_no;
    public String class_name;
    public int people_count;

    public int total_amt;                      //订餐总金额
    public boolean all_claim;                  //该班是否全部领取

    public List<StoreFood> foodlist;           //主餐列表
    public List<OrderMeal> mealslist;          //订单列表


}
