/*
 * Wrapper holding a parent's list of paid bill details.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsParentPaidBill {
	public List<SimsPaidBillDetail> bill_list;
}
