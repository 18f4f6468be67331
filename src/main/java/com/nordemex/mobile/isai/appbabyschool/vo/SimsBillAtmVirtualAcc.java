/*
 * Virtual account number and integer amount for a bill payment, with note strings.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsBillAtmVirtualAcc {
	public String bank_code;
	public String virtual_account;
	public int pay_amt;
	public List<String> note_list;
}
