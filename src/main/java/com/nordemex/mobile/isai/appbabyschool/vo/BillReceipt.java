/*
 * Payment receipt with total and received integer amounts, the handling receiver, the time it was
 * received, the due date and the billed items it covers.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;
import java.util.List;

public class BillReceipt {
    public long billReceiptId;
	public String receiptNo;
	public int totalMoney;
	public int receivedMoney;
	public int receiptCount;  //收据张数
    public String receiverName;//经办人
    public long studentId;
    public String studentName;//学生--用户选择子供切换
	public Date receivedTime;  //date
    public long receiverId;
    public Date dueDate;
    public List<BillDetail> detail;
}
