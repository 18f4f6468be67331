/*
 * Bank account details for paying a bill, plus a list of note strings.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsBillAtmBankAcc {
	public String bank_code;
	public String bank_name;
	public String branch_name;
	public String account_no;
	public String account_title;
	public List<String> note_list;
}
