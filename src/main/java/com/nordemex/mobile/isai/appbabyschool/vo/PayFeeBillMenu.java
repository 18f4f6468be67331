/*
 * Menu entry for one bill: id and billing period text.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class PayFeeBillMenu {
    /**
     * 帳單 ID
     */
    public long bill_mstr_id;
    /**
     * 帳單请款时间区间
     */
    public String bill_range;

}
