/*
 * Shows a list of ready-made strings, one per row in a single TextView. setData switches to the
 * caller's list, with null giving an empty one, and addData appends to the current list; each is
 * followed by a redraw. getView reuses inflated rows through a ViewHolder kept in the row's tag.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

import java.util.ArrayList;
import java.util.List;

public class PayFeeReceiptAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mData = new ArrayList<>();

    public PayFeeReceiptAdapter(Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    /**
     * Appends to whichever list is current, including one passed in through setData.
     */
    public void addData(List<String> data) {
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<String> data) {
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
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PayFeeReceiptAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_pay_fee_receipt, parent, false);
            holder = new PayFeeReceiptAdapter.ViewHolder();
            // The holder is tagged right after inflation, so a recycled row returns it from
            // getTag.
            convertView.setTag(holder);
            holder.payFeeInfoTv = (TextView) convertView.findViewById(R.id.tv_pay_fee_info);
        } else {
            holder = (PayFeeReceiptAdapter.ViewHolder) convertView.getTag();
        }

        String item = getItem(position);
        // The string is shown exactly as stored, with no formatting.
        holder.payFeeInfoTv.setText(item);
        return convertView;
    }

    /**
     * Holds the one text view of a row.
     */
    class ViewHolder {
        TextView payFeeInfoTv;
    }
}
