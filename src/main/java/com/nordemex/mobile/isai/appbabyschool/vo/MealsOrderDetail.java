/*
 * Pairs a meals amount with a list of MealInfo entries.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MealsOrderDetail {
        public int meals_amt;

        public List<MealInfo> meals_info;
}
