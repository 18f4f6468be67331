/*
 * One unpaid bill for a student, with integer amounts, an overdue flag, the last notify time, line
 * items and transfer records. It mirrors SimsPaidBillDetail but has these fields in place of the
 * payment fields.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsUnPaidBillDetail {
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
	public boolean enable_check;
	public boolean is_overdue;
	public String last_notify_time;
	public boolean isChecked;
	public boolean isShowDetail;
	public boolean isShowFilledInfo;
	/**
	 * Text, not a boolean, so checks on it must compare string values.
	 */
	public String transfer_account_exists;
	public boolean hide_amount_header;
	public boolean show_collection_btns;
	public List<SimsBillItem> item_list;
	public List<SimsTransferAccInfo> info_list;
}
