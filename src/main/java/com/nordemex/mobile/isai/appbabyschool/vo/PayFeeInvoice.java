/*
 * Invoice header for one student and course: tax and invoice numbers, date, type, total, remark,
 * entry and modify audit fields, active flag, and its PayFeeInvoiceDetail lines.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;
import java.util.List;

public class PayFeeInvoice {
    public long invoice_id;
    public int school_id;
    public long student_id;
    public int course_id;
    public String tax_no;
    public String invoice_no;
    public Date invoice_date;
    public int invoice_type;
    public int total_amount;
    public String remk;
    public long entry_id;
    /**
     * entry_time and modify_time are strings, while invoice_date is a Date, so the two kinds need
     * different handling.
     */
    public String entry_time;
    public long modify_id;
    public String modify_time;
    public boolean active;
    public String student_name;
    public List<PayFeeInvoiceDetail> detail;

    /**
     * A non-static inner class, so each instance needs an enclosing PayFeeInvoice, created with
     * invoice.new PayFeeInvoiceDetail(). Each line repeats invoice_id alongside its own detail id.
     */
    public class PayFeeInvoiceDetail {
        public long invoice_detail_id;
        public long invoice_id;
        public long code_fee_id;
        public int feeItem_amount;
        public String invoiceItem_name;
        public int invoiceItem_amount;
    }
}
