/*
 * School-wide paid bill totals, as people counts and integer amounts for total, received and not
 * received, plus the bill list.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsSchoolPaidBill {
	public int total_receive_people;
	public int total_receive_amt;
	public int has_receive_people;
	public int has_receive_amt;
	public int not_receive_people;
	public int not_receive_amt;
	public List<SimsPaidBillDetail> bill_list;
}
