/*
 * Fills one row per DepositRecordItem with a date and an amount, reusing inflated rows through
 * ViewHolder; the data arrives only through setData.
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
import com.nordemex.mobile.isai.appbabyschool.vo.DepositRecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 点餐界面预存款记录
 */
public class DepositRecordAdapter extends BaseAdapter {
    /**
     * Never null: it starts empty and setData swaps in an empty list for null. A non-null list is
     * stored as is, not copied.
     */
    private List<DepositRecordItem> mData;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public DepositRecordAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DepositRecordItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    public void setData(List<DepositRecordItem> data) {
        if(data == null) mData = new ArrayList<>();
        else mData = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_order_meal_deposit_record, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.date = (TextView)convertView.findViewById(R.id.deposit_record_date_tv);
            viewHolder.amount = (TextView)convertView.findViewById(R.id.deposit_record_amount_tv);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        DepositRecordItem item = getItem(position);
        // The date string goes through Tool.formatStrDate before display. The amount is appended
        // after "$ " in its default string form, with no extra number formatting.
        viewHolder.date.setText(Tool.formatStrDate(item.deposit_date));
        viewHolder.amount.setText("$ " + item.deposit_amt);

        return convertView;
    }

    /**
     * Holds the two text views, looked up once per inflated row.
     */
    static class ViewHolder {
        TextView date;
        TextView amount;
    }
}
