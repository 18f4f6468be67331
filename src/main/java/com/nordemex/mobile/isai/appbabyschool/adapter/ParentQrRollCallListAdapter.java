/*
 * Shows a student check-in log. Each row has the nickname and either the arrival and leave times
 * or the pickup time, chosen by a mode set through refreshDataUsingMode. setData replaces the
 * list, addData appends to it, and each of the three calls redraws. Rows alternate between a white
 * and a tinted background, and a temperature above 37.5 turns the name and the arrival and leave
 * texts red.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ParentQrRollCallListAdapter extends BaseAdapter{
    private List<SchoolCheckLog> mData;
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Column mode: 0 (the default) or a negative value shows the arrival and leave columns, and
     * any positive value shows only the pickup column.
     */
    private int mDataMode;
    private final SimpleDateFormat sdf;

    public ParentQrRollCallListAdapter(Context context){
        // The quoted newline in the pattern puts the date and the time on two lines of the same
        // text view.
        sdf = new SimpleDateFormat("yyyy/MM/dd'\n'HH:mm", Locale.getDefault());
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mDataMode = 0;
    }

    /**
     * Appends into whatever list setData stored, which is the caller's own list when one was
     * passed.
     */
    public void addData(List<SchoolCheckLog> logList){
        mData.addAll(logList);
        notifyDataSetChanged();
    }

    public void setData(List<SchoolCheckLog> logList){
        if(logList == null){
            mData = new ArrayList<>();
        }else {
            mData = logList;
        }
        notifyDataSetChanged();
    }

    public void refreshDataUsingMode(int mode){
        mDataMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolCheckLog getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if(view == null){
            view = mInflater.inflate(R.layout.list_item_parent_qr_roll_call,viewGroup,false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.nameTv = (TextView)view.findViewById(R.id.qr_roll_call_log_item_name_tv);
            viewHolder.timeTv = (TextView)view.findViewById(R.id.qr_roll_call_log_item_time_tv);
            viewHolder.leaveTimeTv = (TextView) view.findViewById(R.id.qr_roll_call_log_leave_time_tv);
            viewHolder.pickupTimeTv = (TextView) view.findViewById(R.id.qr_roll_call_log_item_pickup_time_tv);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        final SchoolCheckLog item = getItem(i);
        // Even positions are white and odd ones tinted, so position 0 is white and position 1 is
        // tinted.
        if(i % 2 == 0){
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }
        viewHolder.nameTv.setText(item.nickname);
        // A time at or before the epoch counts as missing and leaves the column blank. This also
        // clears text that a recycled row may still hold.
        if(item.arriveTime.getTime() > 0){
            viewHolder.timeTv.setText(sdf.format(item.arriveTime).replace(" ","\n"));
        }else{
            viewHolder.timeTv.setText("");
        }
        if(item.leaveTime.getTime() > 0){
            viewHolder.leaveTimeTv.setText(sdf.format(item.leaveTime).replace(" ", "\n"));
        } else {
            viewHolder.leaveTimeTv.setText("");
        }

        if(item.pickUpTime.getTime() > 0){
            viewHolder.pickupTimeTv.setText(sdf.format(item.pickUpTime).replace(" ","\n"));
        } else {
            viewHolder.pickupTimeTv.setText("");
        }
        if(mDataMode > 0){
            viewHolder.timeTv.setVisibility(View.GONE);
            viewHolder.leaveTimeTv.setVisibility(View.GONE);
            viewHolder.pickupTimeTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.leaveTimeTv.setVisibility(View.VISIBLE);
            viewHolder.pickupTimeTv.setVisibility(View.GONE);
        }
        // default dark gray text, red when the temperature is above 37.5
        final int normalTextColor = 0xFF4D4D4D;
        // Colours are set in both branches so a recycled row does not keep the red from an earlier
        // row. The temperature string must parse as a double: "37.6" turns red while "37.5" stays
        // gray, and a non-numeric value throws NumberFormatException.
        if(!TextUtils.isEmpty(item.temperature)) {
            double temperature = Double.parseDouble(item.temperature);
            viewHolder.nameTv.setTextColor(temperature > 37.5 ? Color.RED:normalTextColor);
            viewHolder.timeTv.setTextColor(temperature > 37.5 ? Color.RED:normalTextColor);
            viewHolder.leaveTimeTv.setTextColor(temperature > 37.5 ? Color.RED:normalTextColor);
        } else {
            viewHolder.nameTv.setTextColor(normalTextColor);
            viewHolder.timeTv.setTextColor(normalTextColor);
            viewHolder.leaveTimeTv.setTextColor(normalTextColor);
        }
        return view;
    }

    static class ViewHolder{
        TextView nameTv;
        TextView timeTv;
        TextView leaveTimeTv;
        TextView pickupTimeTv;
    }
}
