/*
 * Backs a list of stay-notification log rows. Each StayNotifyItem is bound to a recycled row
 * showing course and nickname, the note, the notify time and, when present, a review time with a
 * check mark. Callers replace the list with setData or append to it with addData. Both run
 * checkRepeatedStudent before notifying, so the isMany flags are already set when the list
 * redraws. Rows alternate between white and a tinted background by position parity.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.StayNotifyItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StayNotificationLogListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<StayNotifyItem> mData;
    private final Context mContext;

    /**
     * The pattern keeps only the 24-hour hour and minute, so a notify time of 14:05 on any day
     * shows as "14:05" and the date is dropped. One formatter is shared by every row.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    public StayNotificationLogListAdapter(Context context) {
        mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
    }

    public void addData(List<StayNotifyItem> data) {
        // Appends to the current list, so repeated students are found across the old and new items
        // together.
        mData.addAll(data);

        checkRepeatedStudent();

        notifyDataSetChanged();
    }

    public void setData(List<StayNotifyItem> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, not copied, so a later addData adds to that
            // same list.
            mData = data;
        }

        checkRepeatedStudent();

        notifyDataSetChanged();
    }

    // Marks the first item of a student who appears more than once
    private void checkRepeatedStudent() {
        // Keyed by userId, this map keeps the first item seen for each student. Any later item
        // with the same id marks that first item. For ids A, B, A, the first A gets isMany true
        // and the second A is left as it was. Flags are only ever set here, never cleared.
        HashMap<Object, StayNotifyItem> students = new HashMap<>();
        for (final StayNotifyItem item : mData) {
            StayNotifyItem savedItem = students.get(item.userId);
            if (savedItem == null) {
                students.put(item.userId, item);
            } else {
                savedItem.isMany = true;
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public StayNotifyItem getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.list_item_stay_notification_log,
                parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.statusIv = (ImageView) convertView.findViewById(R.id.stay_notification_log_item_status_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.stay_notification_log_item_name_tv);
            holder.noteTv = (TextView) convertView.findViewById(R.id.stay_notification_log_item_note_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.stay_notification_log_item_time_tv);
            holder.reviewTimeTv = (TextView) convertView.findViewById(R.id.stay_notification_log_item_review_time_tv);
            holder.checkIv = (ImageView) convertView.findViewById(R.id.stay_notification_log_item_checked_iv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StayNotifyItem item = getItem(position);

        // Even positions get white and odd positions the tinted colour, so 0 is white, 1 tinted, 2
        // white.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        // The repeated-student icon follows the isMany flag set by checkRepeatedStudent.
        holder.statusIv.setImageResource(item.isMany ? R.drawable.ic_stay_notify_many : R.drawable.ic_stay_notify_normal);

        // TextUtils.concat joins the parts into "course-nickname".
        holder.nameTv.setText(TextUtils.concat(item.courseName, "-", item.nickname));
        holder.noteTv.setText(item.note);
        holder.timeTv.setText(sdf.format(item.notifyTime));

        // A review time counts only when it is non-null and after the epoch, so a time of 0 is
        // treated as not reviewed.
        if (item.reviewTime != null && item.reviewTime.getTime() > 0) {
            holder.reviewTimeTv.setText(sdf.format(item.reviewTime));
            holder.reviewTimeTv.setVisibility(View.VISIBLE);
            holder.checkIv.setVisibility(View.VISIBLE);
        } else {
            // Both views are hidden explicitly because a recycled row may still be VISIBLE from an
            // earlier reviewed item. GONE also removes their space.
            holder.reviewTimeTv.setVisibility(View.GONE);
            holder.checkIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row. It is stored
     * as the row's tag.
     */
    class ViewHolder {
        ImageView statusIv;
        TextView nameTv, noteTv, timeTv, reviewTimeTv;
        ImageView checkIv;
    }
}
