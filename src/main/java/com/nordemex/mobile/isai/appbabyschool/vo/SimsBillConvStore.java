/*
 * Payment slip data: shop and enterprise codes, three barcode strings, a check code, an integer
 * amount, a print month and two due date strings. It also has a virtual account, fee notes and
 * four independent note_enable flags.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsBillConvStore{
	public String shop_code;
	public String enterprise_code;
	public String barcode1;
	public String barcode2;
	public String barcode3;
	public String check_code;
	public int pay_amt;
	public String print_month;
	public String due_date_ad;
	public String due_date_roc;
	public String virtual_account;
	public List<String> note_fee_list;
	public boolean note_enable_711;
	public boolean note_enable_ok;
	public boolean note_enable_hilife;
	public boolean note_enable_fami;
}
