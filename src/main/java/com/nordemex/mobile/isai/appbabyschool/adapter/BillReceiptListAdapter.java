/*
 * Lists receipts taken by the school. Each row shows receipt number, student name, total amount,
 * the receiver's name and the received time. Rows come from setData, which replaces them, or
 * addData, which appends a further page. getView binds each row through a view holder kept in the
 * view's tag.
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
import com.nordemex.mobile.isai.appbabyschool.vo.BillReceipt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receipts taken by the school: number, student, amount, who received it and when.
 */
public class BillReceiptListAdapter extends BaseAdapter {

    /**
     * Shared by all rows of this adapter. The time shows as year/month/day then 24-hour hour and
     * minute, in the device locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    private LayoutInflater mInflater;
    private List<BillReceipt> mData;
    private Context mContext;

    public BillReceiptListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    /**
     * Appends a page and redraws. The argument must not be null, because addAll throws on null.
     */
    public void addData(List<BillReceipt> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows. Null becomes an empty list, and a non-null list is kept as given, so
     * addData later appends into it.
     */
    public void setData(List<BillReceipt> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BillReceipt getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_bill_receipt, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.receiptNoTv = (TextView) v.findViewById(R.id.bill_receipt_no_tv);
            holder.studentNameTv = (TextView) v.findViewById(R.id.bill_receipt_student_name_tv);
            holder.moneyTv = (TextView) v.findViewById(R.id.bill_receipt_money_tv);
            holder.receiverTv = (TextView) v.findViewById(R.id.bill_receipt_receiver_tv);
            holder.receivedTimeTv = (TextView) v.findViewById(R.id.bill_receipt_received_time_tv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        BillReceipt item = getItem(i);
        holder.receiptNoTv.setText(item.receiptNo);
        holder.studentNameTv.setText(item.studentName);
        // The amount goes through Tool.formatMoney, then into the total money format string.
        holder.moneyTv.setText(mContext.getString(R.string.total_money_format, Tool.formatMoney(item.totalMoney)));
        // The receiver name is inserted as is into the receiver format string.
        holder.receiverTv.setText(mContext.getString(R.string.bill_receipt_receiver_format, item.receiverName));
        // The received time is formatted with sdf before it is placed into the received time
        // format string.
        holder.receivedTimeTv.setText(mContext.getString(R.string.bill_receipt_received_time_format, sdf.format(item.receivedTime)));

        return v;
    }

    class ViewHolder {
        TextView receiptNoTv;
        TextView studentNameTv;
        TextView moneyTv;
        TextView receiverTv;
        TextView receivedTimeTv;
    }
}
