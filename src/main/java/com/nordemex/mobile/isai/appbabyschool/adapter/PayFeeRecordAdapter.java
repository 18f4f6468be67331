/*
 * Shows one row per student with that student's fee lines, switching labels and amounts on a
 * record type fixed at construction. Rows are recycled through a ViewHolder stored as the view's
 * tag, and each bind clears the row's detail container and inflates one sub-layout per bill
 * detail. With type 0 each line shows the received amount and leaves the second column empty. Any
 * other type shows the fee amount and the original amount, under the unpaid and due headings.
 * addData appends to the current list and setData replaces it, and both notify the list view.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotifyBase;

import java.util.ArrayList;
import java.util.List;

public class PayFeeRecordAdapter extends BaseAdapter {

    private List<PayFeeNotifyBase.BillStudentList> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * 0 selects the paid set of headings and amounts; every other value selects the unpaid set.
     */
    private int mRecordType;

    public PayFeeRecordAdapter(Context context, int recordType) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mRecordType = recordType;
    }

    /**
     * Appends to whatever list setData installed, so that list must be modifiable; a null argument
     * makes ArrayList.addAll throw NullPointerException.
     */
    public void addData(List<PayFeeNotifyBase.BillStudentList> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's later edits show after
     * the next notify; null becomes a fresh empty list so getCount returns 0.
     */
    public void setData(List<PayFeeNotifyBase.BillStudentList> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PayFeeNotifyBase.BillStudentList getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.list_item_pay_fee_record, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.studentNameTv = (TextView) convertView.findViewById(R.id.pay_fee_record_student_name);
            holder.title1Tv = (TextView) convertView.findViewById(R.id.pay_fee_record_title_1);
            holder.title2Tv = (TextView) convertView.findViewById(R.id.pay_fee_record_title_2);
            holder.billDetailLl = (LinearLayout) convertView.findViewById(R.id.pay_fee_record_bill_detil_ll);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayFeeNotifyBase.BillStudentList item = getItem(position);
        List<PayFeeNotifyBase.PayFeeBillDetail> billDetailList = item.detail;

        holder.studentNameTv.setText(item.student_name);
        holder.title1Tv.setText(mContext.getString(mRecordType == 0 ? R.string.pay_fee_tv_paid : R.string.pay_fee_tv_unpaid));
        // The paid layout has no second column, so its heading is set to empty text; the view
        // itself stays visible.
        holder.title2Tv.setText(mRecordType == 0 ? "" : mContext.getString(R.string.pay_fee_tv_due));

        //not on first init
        if (holder.billDetailLl.getChildCount() > 0) {
            // A recycled row still holds the previous student's detail views; without clearing,
            // the new lines would be appended after them.
            holder.billDetailLl.removeAllViews();
        }

        // A student with a null or empty detail list ends up with an empty container, since it was
        // cleared above.
        if (billDetailList != null && billDetailList.size() > 0) {

            for (int i = 0; i < billDetailList.size(); i++) {

                PayFeeNotifyBase.PayFeeBillDetail billDetail = billDetailList.get(i);
                LinearLayout detailLayout = (LinearLayout) mInflater.inflate(R.layout.inc_pay_fee_record_bill_detail,
                        null, false);
                TextView feeNameTv = (TextView) detailLayout.findViewById(R.id.pay_fee_record_fee_name);
                TextView paid1Tv = (TextView) detailLayout.findViewById(R.id.pay_fee_record_paid_1);
                TextView paid2Tv = (TextView) detailLayout.findViewById(R.id.pay_fee_record_paid_2);

                feeNameTv.setText(billDetail.code_fee_name);

                // For example, type 0 with receive_amount 150 puts Tool.formatMoney(150) in the
                // first column and nothing in the second; type 1 puts the formatted fee_amount
                // first and the formatted original_amount second.
                if (mRecordType == 0) {
                    paid1Tv.setText(Tool.formatMoney(billDetail.receive_amount));
                    paid2Tv.setText("");
                } else {
                    paid1Tv.setText(Tool.formatMoney(billDetail.fee_amount));
                    paid2Tv.setText(Tool.formatMoney(billDetail.original_amount));
                }

                holder.billDetailLl.addView(detailLayout);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {

        TextView studentNameTv;
        TextView title1Tv;
        TextView title2Tv;
        LinearLayout billDetailLl;

    }
}
