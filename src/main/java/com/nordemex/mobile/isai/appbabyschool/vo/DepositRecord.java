/*
 * Groups the two stored-value totals with the deposit entries and meal list.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class DepositRecord {
    // 月儲值
    public int deposit_month_amt;
    //累積儲值
    public int deposit_amt;
    // 儲值明細紀錄
    public List<DepositRecordItem> deposits;
    // 餐點清單
    public List<OrderMeal> meals;

}
