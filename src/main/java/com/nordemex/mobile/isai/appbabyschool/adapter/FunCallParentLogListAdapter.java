/*
 * Shows call-notification log entries as one text line per row, with row backgrounds alternating
 * by position. The adapter holds the rows in a list. addData appends to it and setData replaces
 * it, and both call notifyDataSetChanged so the list view asks again for getCount and getView.
 * getView reuses recycled rows through a ViewHolder kept in the view tag and builds each line from
 * a localized format string.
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

/**
 * 呼叫通知紀錄 log 列表配接器。
 *
 */

public class FunCallParentLogListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<FunCallParentCallLog> mData;
    /**
     * Keeps only hour and minute, so a createTime of 14:05 on any day shows as "14:05"; the date
     * part is dropped.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    public FunCallParentLogListAdapter(Context context) {
        mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext  = context;
    }

    /**
     * Appends to the current list in place; newData must be non-null because List.addAll throws on
     * null.
     */
    public void addData(List<FunCallParentCallLog> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * A null argument becomes an empty list so getCount returns 0. A non-null list is stored as
     * given, not copied, so a later addData appends into the caller's own list.
     */
    public void setData(List<FunCallParentCallLog> newData) {
        if (newData == null) {
            mData = new ArrayList<>();
        } else {
            mData = newData;
        }
        notifyDataSetChanged();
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
        // The id is just the position, so ids are not stable across setData or addData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its holder is attached as
        // the tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_fun_call_parent_log, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.logTv = convertView.findViewById(R.id.fun_call_log_item_log_text);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FunCallParentCallLog item = getItem(position);
        // Both branches set a color because a recycled row keeps its old background; position 0 is
        // white, 1 uses msg_read_status_item_bg, 2 is white again.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(
                    mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }
        String time = sdf.format(item.createTime);
        // The format gets four arguments in order: time, student name, caller name, and a status
        // text. A callType of 1 picks the app-notify text and any other value picks the
        // phone-notify text.
        holder.logTv.setText(mContext.getString(R.string.fun_call_parent_log_format, time,
                item.studentName, item.callerName,
                mContext.getString(
                        item.callType == 1
                                ? R.string.fun_call_app_notify_done
                                : R.string.fun_call_tel_notify_done)));

        return convertView;
    }

    class ViewHolder {
        TextView logTv;
    }
}
