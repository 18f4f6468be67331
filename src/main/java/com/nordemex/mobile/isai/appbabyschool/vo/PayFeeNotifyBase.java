/*
 * Groups the fee-billing value types: a per-student bill with its list of fee lines, the fee line
 * itself, and a barcode payload whose annotated fields map JSON keys through Gson. The nested
 * types are non-static inner classes, so each instance is tied to an enclosing PayFeeNotifyBase.
 * PayFeeReceipt extends this class to reuse PayFeeBillDetail.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PayFeeNotifyBase implements Serializable {

    public class BillStudentList implements Serializable {
        public long bill_mstr_id;
        public String student_name;
        public long student_id;
        public int student_totalAmount;
        public List<PayFeeBillDetail> detail;
    }

    /**
     * Shared line type: both BillStudentList.detail and PayFeeReceipt.detail hold lists of it.
     */
    public class PayFeeBillDetail implements Serializable {
        public long bill_detail_id;
        public long bill_mstr_id;
        public String code_fee_name;
        public String remk;
        public String student_name;
        public int fee_amount;
        public int status;
        public long student_id;
        public Date end_date;
        public Date start_date;
        public long fee_item_student_id;
        public String period;
        public int receive_amount;
        public int org_money;
        public int original_amount;
    }

    public class MarketBarCode implements Serializable{
        @SerializedName("market_remk")
        @Expose
        public String market_remk;
        @SerializedName("barcode1")
        @Expose
        public String barcode1;
        @SerializedName("barcode2")
        @Expose
        public String barcode2;
        @SerializedName("barcode3")
        @Expose
        public String barcode3;
        @SerializedName("fee_amount")
        @Expose
        public int fee_amount;

        public String seven_resultCode;
        public String seven_barcode;
    }
}
