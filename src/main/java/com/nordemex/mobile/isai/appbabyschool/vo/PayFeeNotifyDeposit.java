/*
 * Holds one deposit amount as a whole number.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class PayFeeNotifyDeposit {
    public int deposit_money;
}
