/*
 * Lists bill notices still to be paid. Each row shows notice number, student name, total amount
 * and due date. setData replaces the notices and addData appends a further page, and both redraw
 * the list. getView binds each row through a view holder kept as the view's tag.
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
import com.nordemex.mobile.isai.appbabyschool.vo.BillNotify;

import java.util.ArrayList;
import java.util.List;

/**
 * Bills still to be paid: number, student, amount and due date.
 */
public class BillToPayListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BillNotify> mData;
    private Context mContext;

    public BillToPayListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    /**
     * Appends and redraws. The argument must not be null, because addAll throws on null.
     */
    public void addData(List<BillNotify> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Null becomes an empty list. A non-null list is kept as given, so later addData calls append
     * into it.
     */
    public void setData(List<BillNotify> datas) {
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
    public BillNotify getItem(int i) {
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
            v = mInflater.inflate(R.layout.list_item_bill_to_pay, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.notifyNoTv = (TextView) v.findViewById(R.id.bill_to_pay_no_tv);
            holder.studentNameTv = (TextView) v.findViewById(R.id.bill_to_pay_student_name_tv);
            holder.moneyTv = (TextView) v.findViewById(R.id.bill_to_pay_money_tv);
            holder.dueDateTv = (TextView) v.findViewById(R.id.bill_to_pay_due_date_tv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        BillNotify item = getItem(i);
        holder.notifyNoTv.setText(item.notifyNo);
        holder.studentNameTv.setText(item.studentName);
        // Uses the same total money format string as the receipt lists, with the amount first
        // passed through Tool.formatMoney.
        holder.moneyTv.setText(mContext.getString(R.string.total_money_format, Tool.formatMoney(item.totalMoney)));
        // The due date is formatted by Tool.formatDate and placed into the due date format string
        // shared with the book record list.
        holder.dueDateTv.setText(mContext.getString(R.string.due_date_format, Tool.formatDate(item.dueDate)));

        return v;
    }

    class ViewHolder {
        TextView notifyNoTv;
        TextView studentNameTv;
        TextView moneyTv;
        TextView dueDateTv;
    }
}
