/*
 * One transfer: an account string, a date string and an integer amount.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SimsTransferAccInfo {
	public String transfer_account;
	public String transfer_date;
	public int transfer_amt;
}
