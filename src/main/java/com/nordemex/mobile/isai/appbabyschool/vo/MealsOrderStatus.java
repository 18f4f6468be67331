/*
 * Carries a child's monthly meal and deposit amounts, deposit and parent-ordering flags, and the
 * MealInfo list.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MealsOrderStatus {
    public String use_name;
    public int meals_month_amt;
    public int deposit_amt;
    public int total_deposit_amt;
    public int deposit_month_amt;
    public boolean is_deposit;
    public boolean is_parent_order_meal;

    public List<MealInfo> meals_info;
}
