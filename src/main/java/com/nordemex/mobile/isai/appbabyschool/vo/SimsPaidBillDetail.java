/*
 * One paid bill for a student, with integer amounts, payment way and date, line items and transfer
 * records.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsPaidBillDetail {
	public String stud_name;
	public String stud_no;
	public String class_name;
	public String bill_create_date;
	public String bill_due_date;
	public String merge_bill_no;
	public String bill_no;
	public String desc_bill_state;
	public int bill_amt;
	public int unpay_amt;
	public int paid_amt;
	public int discount_amt;
	public String bill_remk;
	public String payment_way;
	public String payment_entry_name;
	public String payment_date;
	public String transfer_account_exists;
	/**
	 * isChecked and the three isShow fields are mutable booleans kept beside the bill data, so one
	 * object carries both. transfer_account_exists is text, not a boolean.
	 */
	public boolean isChecked;
	public boolean isShowDetail;
	public boolean isShowFilledInfo;
	public boolean isShowRemark;
	public List<SimsBillItem> item_list;
	public List<SimsTransferAccInfo> info_list;
	public List<String> payment_remk;
}
