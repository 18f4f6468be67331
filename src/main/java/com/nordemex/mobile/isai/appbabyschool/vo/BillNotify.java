/*
 * Payment notice for a student, with total and unpaid integer amounts, the notice and due dates,
 * and its billed items.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;
import java.util.List;

public class BillNotify {
	public long notifyId;
	public String notifyNo;  //收据号码
	public int totalMoney;
	public int toPayMoney; //发单未交金額
	public int studentCount;  //学生数
    public long studentId;
    public String studentName;//学生--用户选择子供切换
	public Date notifyDate;  //发票日期
	public Date dueDate;     //发票到期日
    public List<BillDetail> detail;
}
