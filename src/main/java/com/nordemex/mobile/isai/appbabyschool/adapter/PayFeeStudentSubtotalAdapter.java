/*
 * Lists students, each with a name and a total amount formatted by Tool.formatMoney into a string
 * resource. Rows are recycled through a ViewHolder kept in the view's tag. addData appends to the
 * data list and setData replaces it, and each is followed by notifyDataSetChanged.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotifyBase;

import java.util.ArrayList;
import java.util.List;

public class PayFeeStudentSubtotalAdapter extends BaseAdapter {

    private List<PayFeeNotifyBase.BillStudentList> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public PayFeeStudentSubtotalAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Appends to the list installed by setData, which must accept additions; a null argument makes
     * addAll throw NullPointerException.
     */
    public void addData(List<PayFeeNotifyBase.BillStudentList> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Stores the given list by reference, so the adapter and the caller share it; null is replaced
     * by an empty list so the view shows no rows.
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
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params while leaving the list view to attach it.
            convertView = mInflater.inflate(R.layout.list_item_pay_fee_student_subtotal, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.studentNameTv = (TextView) convertView.findViewById(R.id.tv_pay_fee_student_name);
            holder.studentTotalAmountTv = (TextView) convertView.findViewById(R.id.tv_pay_fee_student_total_amount);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayFeeNotifyBase.BillStudentList item = getItem(position);

        holder.studentNameTv.setText(item.student_name);
        // The formatted amount fills the placeholder of the format string resource.
        holder.studentTotalAmountTv.setText(mContext.getString(R.string.pay_fee_tv_student_total_amount_format
                , Tool.formatMoney(item.student_totalAmount)));

        return convertView;
    }

    class ViewHolder {

        TextView studentNameTv;
        TextView studentTotalAmountTv;

    }
}
