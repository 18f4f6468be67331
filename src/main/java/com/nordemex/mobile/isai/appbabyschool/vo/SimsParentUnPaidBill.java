/*
 * A parent's unpaid total and bill list, with one enable flag for each of five payment methods.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsParentUnPaidBill {
	public int unpay_amt;
	public boolean enable_credit_card;
	public boolean enable_conv_store;
	public boolean enable_atm;
	public boolean enable_transfer;
	public boolean enable_collection;
	public List<SimsUnPaidBillDetail> bill_list;
}
