/*
 * Receipt for one student's billing month, with original and received totals and the fee lines
 * from PayFeeNotifyBase.PayFeeBillDetail.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class PayFeeReceipt extends PayFeeNotifyBase {
    public String student_name;
    public long student_id;
    public int bill_month;
    public int total_original_amount;
    public int total_receive_amount;
    public String entry_date;
    public List<PayFeeBillDetail> detail;
}
