/*
 * One child's monthly meal spending: a total plus per-meal records.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MealMonthRecordModel {
    public int meals_month_amt; //總消費
    public String use_name; //孩童姓名
    public List<MealMonthRecord> meals; //每餐的消費品項與金額
}
