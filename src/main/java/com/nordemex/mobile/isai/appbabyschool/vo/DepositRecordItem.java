/*
 * One deposit entry: its date as text and its whole-number amount.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class DepositRecordItem {
    public String deposit_date;
    public int deposit_amt;
}
