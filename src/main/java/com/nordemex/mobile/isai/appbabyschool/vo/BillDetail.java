/*
 * One billed item for a student: its name, billing period, due date, note and an integer amount.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class BillDetail {
    public long billReceiptId;//收据id/通知id
    public String billName;//名称
    public long studentId; //学生
    public Date startDate;
    public Date endDate;
    public Date dueDate;  //缴费截至日期
    public String note;
    public int money;
}
