/*
 * Carries a single transfer account number string.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class ParentBillCheckTransfer {
    /**
     * 取默认转账帐号
     */
    public String trans_no;
}
