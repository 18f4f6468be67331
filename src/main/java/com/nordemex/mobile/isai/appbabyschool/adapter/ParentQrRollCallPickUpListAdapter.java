/*
 * Shows the pickup list for parents in the same row layout as the check-in log, filling in only
 * the student name and the pickup time. setData replaces the list, addData appends to it, and
 * refreshDataUsingMode picks which columns are visible. Each of these calls redraws. Rows
 * alternate between white and tinted backgrounds by position.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLogParent;

import java.util.ArrayList;
import java.util.List;

public class ParentQrRollCallPickUpListAdapter extends BaseAdapter {
    private List<SchoolCheckLogParent> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * 0 (the default) or a negative value shows the arrival and leave columns, and a positive
     * value shows only the pickup column.
     */
    private int mDataMode;

    public ParentQrRollCallPickUpListAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mDataMode = 0;
    }

    /**
     * Appends into the stored list, which is the caller's own list if setData was given one.
     */
    public void addData(List<SchoolCheckLogParent> parentList) {
        mData.addAll(parentList);
        notifyDataSetChanged();
    }

    public void setData(List<SchoolCheckLogParent> parentList) {
        if (parentList == null) {
            mData = new ArrayList<>();
        } else {
            // The list is kept by reference, not copied. Null becomes an empty list.
            mData = parentList;
        }
        notifyDataSetChanged();
    }

    public void refreshDataUsingMode(int mode) {
        mDataMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolCheckLogParent getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_parent_qr_roll_call, viewGroup, false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.nameTv = (TextView) view.findViewById(R.id.qr_roll_call_log_item_name_tv);
            viewHolder.timeTv = (TextView) view.findViewById(R.id.qr_roll_call_log_item_time_tv);
            viewHolder.leaveTimeTv = (TextView) view.findViewById(R.id.qr_roll_call_log_leave_time_tv);
            viewHolder.pickupTimeTv = (TextView) view.findViewById(R.id.qr_roll_call_log_item_pickup_time_tv);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final SchoolCheckLogParent item = getItem(i);
        // Even positions get white and odd ones get the tinted colour.
        if (i % 2 == 0) {
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }
        // This adapter never writes the arrival and leave views, so in mode 0 they show only what
        // the inflated layout holds. pickUpTime is shown as the string it already is.
        viewHolder.nameTv.setText(item.studentName);
        viewHolder.pickupTimeTv.setText(item.pickUpTime);

        if (mDataMode > 0) {
            viewHolder.timeTv.setVisibility(View.GONE);
            viewHolder.leaveTimeTv.setVisibility(View.GONE);
            viewHolder.pickupTimeTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.leaveTimeTv.setVisibility(View.VISIBLE);
            viewHolder.pickupTimeTv.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the same fields as the check-in adapter's holder, because both adapters inflate one
     * layout.
     */
    class ViewHolder {
        TextView nameTv;
        TextView timeTv;
        TextView leaveTimeTv;
        TextView pickupTimeTv;
    }
}
