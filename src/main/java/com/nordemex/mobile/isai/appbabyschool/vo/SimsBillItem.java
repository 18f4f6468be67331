/*
 * One bill line: integer amounts, including unpaid and discount totals, with names and remarks.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SimsBillItem {
	public int item_amt;
	public int cr_unpay_tamt;
	public int cr_discount_tamt;
	public String item_name;
	public String item_remk;
	public String lesn_date;
	public String discount_name;
}
