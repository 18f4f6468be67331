/*
 * Shows rows of payment summaries, each with a student count and a money amount. The first row is
 * worded as the paid count and every later row as the unpaid count, both followed by the amount
 * formatted through Tool.formatMoney. setData switches to the caller's own list, addData appends
 * to the current list, and each is followed by a redraw.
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

import java.util.ArrayList;
import java.util.List;

public class PayFeeDirectorAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<PayFeeDirectorDataFomatter> mData = new ArrayList<>();

    public PayFeeDirectorAdapter(Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    /**
     * Appends to the current list, which after setData is the caller's list.
     */
    public void addData(List<PayFeeDirectorDataFomatter> data) {
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Null becomes an empty list, so the list shows no rows.
     */
    public void setData(List<PayFeeDirectorDataFomatter> data) {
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
    public PayFeeDirectorDataFomatter getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PayFeeDirectorAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_pay_fee_director, parent, false);
            holder = new PayFeeDirectorAdapter.ViewHolder();
            convertView.setTag(holder);
            holder.studentCntTv = (TextView) convertView.findViewById(R.id.tv_pay_fee_director_student_cnt);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.tv_pay_fee_director_money);
        } else {
            holder = (PayFeeDirectorAdapter.ViewHolder) convertView.getTag();
        }
        PayFeeDirectorDataFomatter item = getItem(position);
        // The wording depends only on position, so the data must put the paid summary first. With
        // two items, index 0 reads as paid and index 1 as unpaid.
        if (position == 0) {
            holder.studentCntTv.setText(mContext.getString(R.string.pay_fee_msg_current_paid_persion, item.studentCnt));
            holder.moneyTv.setText(mContext.getString(R.string.pay_fee_msg_total_amount_dollar, Tool.formatMoney(item.money)));
        } else {
            holder.studentCntTv.setText(mContext.getString(R.string.pay_fee_msg_current_unpaid_persion, item.studentCnt));
            holder.moneyTv.setText(mContext.getString(R.string.pay_fee_msg_total_amount_dollar, Tool.formatMoney(item.money)));
        }
        return convertView;
    }

    /**
     * Caches the two text views for recycled rows.
     */
    class ViewHolder {
        TextView studentCntTv;
        TextView moneyTv;
    }

    /**
     * Holds one summary row. Both fields are ints and default to 0.
     */
    public static class PayFeeDirectorDataFomatter {
        public int studentCnt;
        public int money;
    }
}
