/*
 * Backs a list view with alarm entries, each row showing the alarm time, the weekdays it repeats
 * on and its name. setData replaces the held list and addData appends to it, and both call
 * notifyDataSetChanged so the list redraws. getView inflates a row layout only when no recycled
 * view is passed in. It keeps the row's three text views in a ViewHolder tag so reused rows skip
 * the lookups.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserAlarmListAdapter extends BaseAdapter {

    private List<User.Alarm> mData;

    private LayoutInflater mInflater;

    /**
     * Only hour and minute in 24-hour form are shown, so an alarm at 7:05 pm reads 19:05 and its
     * date part is dropped.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    public UserAlarmListAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<User.Alarm> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<User.Alarm> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public User.Alarm getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so an id no longer points at the same alarm once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_user_alarm, parent, false);

            viewHolder = new ViewHolder();
            // The holder is tagged before its fields are filled; later calls with this recycled
            // row read the same holder back through getTag.
            convertView.setTag(viewHolder);

            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.user_alarm_item_time_tv);
            viewHolder.repeatTv = (TextView) convertView.findViewById(R.id.user_alarm_item_repeat_tv);
            viewHolder.noteTv = (TextView) convertView.findViewById(R.id.user_alarm_item_note_tv);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User.Alarm alarm = getItem(position);

        viewHolder.timeTv.setText(sdf.format(alarm.alarmTime));
        viewHolder.repeatTv.setText(toRepeatStr(alarm, context));
        viewHolder.noteTv.setText(alarm.alarmName);

        return convertView;
    }

    /**
     * Walks the seven day flags from Monday to Sunday. Each flag equal to 1 adds a "、" separator
     * plus the localized day name, and substring(1) drops the leading separator, so Mon and Fri
     * set gives "Mon、Fri". With no flag set it returns null, which the TextView shows as empty
     * text.
     */
    private String toRepeatStr(User.Alarm alarm, Context context) {
        StringBuilder sb = new StringBuilder();

        if (alarm.repeatMon == 1) {
            sb.append("、").append(context.getString(R.string.mon));
        }
        if (alarm.repeatTue == 1) {
            sb.append("、").append(context.getString(R.string.tue));
        }
        if (alarm.repeatWen == 1) {
            sb.append("、").append(context.getString(R.string.wen));
        }
        if (alarm.repeatThu == 1) {
            sb.append("、").append(context.getString(R.string.thu));
        }
        if (alarm.repeatFri == 1) {
            sb.append("、").append(context.getString(R.string.fri));
        }
        if (alarm.repeatSat == 1) {
            sb.append("、").append(context.getString(R.string.sat));
        }
        if (alarm.repeatSun == 1) {
            sb.append("、").append(context.getString(R.string.sun));
        }

        String repeatStr = null;
        if (sb.length() > 0) {
            repeatStr = sb.substring(1);
        }

        return repeatStr;
    }

    class ViewHolder {
        TextView timeTv;
        TextView repeatTv;
        TextView noteTv;
    }

}
