/*
 * School-wide totals for people and integer amounts, total, received and not received, with a list
 * of unpaid bill details.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsSchoolUnPaidBill {
	public int total_receive_people;
	public int total_receive_amt;
	public int has_receive_people;
	public int has_receive_amt;
	public int not_receive_people;
	public int not_receive_amt;
	public List<SimsUnPaidBillDetail> bill_list;
}
