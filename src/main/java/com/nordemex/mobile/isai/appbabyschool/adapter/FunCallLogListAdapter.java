/*
 * Shows parent call records as alternately coloured rows of names and call time, using a
 * ViewHolder cached in each row's tag. setData replaces the list and addData appends, and both
 * redraw.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallParentCallLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FunCallLogListAdapter extends BaseAdapter {

    private List<FunCallParentCallLog> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Only 24-hour hours and minutes, with no date: a call at 2:05 pm shows as "14:05".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    public FunCallLogListAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public FunCallParentCallLog getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_fun_call_log, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.nameTv = (TextView) convertView.findViewById(R.id.fun_call_log_item_name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.fun_call_log_item_time_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FunCallParentCallLog item = getItem(position);
        // Even positions are white and odd positions are tinted; the colour is reapplied because
        // recycled rows keep their old background.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }
        // Student name and caller name are joined with one space in a single text view.
        holder.nameTv.setText(item.studentName + " " + item.callerName);
        holder.timeTv.setText(sdf.format(item.createTime));
        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
        TextView timeTv;
    }

    /**
     * Appends to the current list, which may be the caller's list from setData, and redraws.
     */
    public void addData(List<FunCallParentCallLog> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Stores the given list by reference, or a new empty list for null, and redraws.
     */
    public void setData(List<FunCallParentCallLog> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }
}
