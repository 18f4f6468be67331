/*
 * Backs a list view with schedule entries, each row showing the schedule name, its location and a
 * start-to-end range. setData replaces the held list and addData appends to it, and both trigger
 * notifyDataSetChanged. getView reuses recycled rows through a ViewHolder tag. It shows the date
 * only once when start and end fall on the same calendar day.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class UserScheduleListAdapter extends BaseAdapter {

    private List<User.Schedule> mData;

    private LayoutInflater mInflater;

    /**
     * Two formatters split each timestamp into a date part and a time part, so the dates can be
     * compared and printed separately.
     */
    private SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

    public UserScheduleListAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<User.Schedule> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<User.Schedule> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public User.Schedule getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not schedule identities, and shift when entries are added or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_user_schedule, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            // The field named timeTv is bound to the name view and receives scheduleName below.
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.user_schedule_item_name_tv);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.user_schedule_item_date_tv);
            viewHolder.locationTv = (TextView) convertView.findViewById(R.id.user_schedule_item_location_tv);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User.Schedule schedule = getItem(position);

        viewHolder.timeTv.setText(schedule.scheduleName);
        viewHolder.locationTv.setText(schedule.location);

        // Equal formatted date strings mean the same calendar day in the default time zone,
        // regardless of time of day.
        String startDateStr = sdfDate.format(schedule.startDate);
        String startTimeStr = sdfTime.format(schedule.startDate);
        String endDateStr = sdfDate.format(schedule.endDate);
        String endTimeStr = sdfTime.format(schedule.endDate);
        // Same day, 09:00 to 11:30, gives "<date> 09:00 ~ 11:30". If the end falls on a later day,
        // its date is repeated, as in "<start date> 22:00 ~ <end date> 01:00".
        if (startDateStr.equals(endDateStr)) {
            viewHolder.dateTv.setText(TextUtils.concat(startDateStr, " ", startTimeStr, " ~ ", endTimeStr));
        } else {
            viewHolder.dateTv.setText(TextUtils.concat(startDateStr, " ", startTimeStr, " ~ ", endDateStr, " ", endTimeStr));
        }

        return convertView;
    }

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
        } else if (alarm.repeatSat == 1) {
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

    /**
     * These fields are filled once per inflated row and reused for every later item bound to that
     * row.
     */
    class ViewHolder {
        TextView timeTv;
        TextView dateTv;
        TextView locationTv;
    }

}
