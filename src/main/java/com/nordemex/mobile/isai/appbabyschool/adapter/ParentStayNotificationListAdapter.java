/*
 * Shows stay notifications as list rows, each with a date, time, name, note, course, status icon
 * and sign checkbox, and passes sign and comment taps to a Callback. setData or addData load the
 * items and mark repeated students before the list is redrawn. getView then binds each row,
 * reusing inflated rows through a ViewHolder kept in the row's tag. The checked flag lives on each
 * StayNotifyItem, so it survives row recycling, and getCheckedList reads it back later.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.StayNotifyItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentStayNotificationListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private Callback mCallback;
    /**
     * Read only when a row is first inflated. When false, the comment button is set to GONE
     * instead of getting a click listener.
     */
    private boolean mEnableIssueMsg;

    /**
     * dateSdf gives the day part and timeSdf the 24-hour clock part of each notifyTime, both in
     * the device's default locale.
     */
    private SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");

    private List<StayNotifyItem> mData = new ArrayList<>();

    public ParentStayNotificationListAdapter(Context context, boolean enableIssueMsg, Callback callback) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mCallback = callback;
        mEnableIssueMsg = enableIssueMsg;
    }

    /**
     * Appends to the current list, so a list passed to an earlier setData grows too. Repeated
     * students are then marked across the old and new items together.
     */
    public void addData(List<StayNotifyItem> data) {
        mData.addAll(data);
        checkRepeatedStudent();
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, not a copy. Null becomes an empty list, so getCount returns 0.
     */
    public void setData(List<StayNotifyItem> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        checkRepeatedStudent();
        notifyDataSetChanged();
    }

    /**
     * Marks the first item seen for each userId with isMany once a second item with that userId
     * appears. For items A, B and C that all have userId 7, A goes into the map, then B and C each
     * set A.isMany to true. B and C keep whatever isMany they had, and no flag is reset to false
     * here.
     */
    private void checkRepeatedStudent() {
        HashMap<Long, StayNotifyItem> map = new HashMap<>();
        for (StayNotifyItem item : mData) {
            StayNotifyItem tmp = map.get(item.userId);
            if (tmp == null) {
                map.put(item.userId, item);
            } else {
                tmp.isMany = true;
            }
        }
    }

    /**
     * Returns a new list of the checked items whose reviewTime is still at or before epoch zero.
     * Rows that have a review time are left out, even though their box shows checked.
     */
    public ArrayList<StayNotifyItem> getCheckedList() {
        ArrayList<StayNotifyItem> list = new ArrayList<>();
        for (StayNotifyItem item : mData) {
            if (item.checked && item.reviewTime.getTime() <= 0) {
                list.add(item);
            }
        }
        return list;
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
        // The position doubles as the id, so ids shift when items are added or removed before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_parent_stay_notification, parent, false);

            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.parent_stay_notification_item_sign_cb);
            holder.button = (Button) convertView.findViewById(R.id.parent_stay_notification_item_opinion);
            holder.statusIv = (ImageView) convertView.findViewById(R.id.parent_stay_notification_item_status_tv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.parent_stay_notification_item_date_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.parent_stay_notification_item_time_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.parent_stay_notification_item_name_tv);
            holder.reasonTv = (TextView) convertView.findViewById(R.id.parent_stay_notification_item_reason_tv);
            holder.classTv = (TextView) convertView.findViewById(R.id.parent_stay_notification_item_class_tv);

            // enableReply is asked once per inflated row, so a change in its answer only shows on
            // newly inflated rows. The GONE set below still wins when issue messages are off.
            if (mCallback != null && !mCallback.enableReply()) {
                holder.button.setVisibility(View.INVISIBLE);
            }

            // The listener is attached once per inflated row and finds its item through the
            // checkbox tag, which getView sets before it calls setChecked.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    StayNotifyItem item = (StayNotifyItem) buttonView.getTag();
                    if (item == null) {
                        return;
                    }
                    if (isChecked) {
                        // wasChecked limits the sign callback to the change from unchecked to
                        // checked, so rebinding an already checked item does not sign it again.
                        boolean wasChecked = item.checked;
                        item.checked = true;
                        // After a check the box ignores taps until the row is bound again. getView
                        // then makes it clickable unless the item has a review time.
                        buttonView.setClickable(false);

                        if (!wasChecked && item.reviewTime.getTime() <= 0) {
                            mCallback.onSignBtnClick(item);
                        }
                    } else {
                        item.checked = false;
                    }
                }
            });

            if (mEnableIssueMsg) {
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        StayNotifyItem item = (StayNotifyItem) v.getTag();
                        if (mCallback != null && item != null) {
                            mCallback.onCommentBtnClick(item);
                        }
                    }
                });
            } else {
                holder.button.setVisibility(View.GONE);
            }

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything from here runs for new and recycled rows alike, so every view field is
        // overwritten with the current item's values.
        StayNotifyItem item = getItem(position);

        // Rows alternate backgrounds: positions 0 and 2 are white, and positions 1 and 3 use
        // msg_read_status_item_bg.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        holder.statusIv.setImageResource(item.isMany ? R.drawable.ic_stay_notify_many : R.drawable.ic_stay_notify_normal);

        holder.dateTv.setText(dateSdf.format(item.notifyTime));
        holder.timeTv.setText(timeSdf.format(item.notifyTime));
        holder.nameTv.setText(item.nickname);
        holder.reasonTv.setText(item.note);
        holder.classTv.setText(item.courseName);

        holder.checkBox.setTag(item);
        holder.button.setTag(item);

        // setChecked(true) on a previously checked row fires the listener, which skips
        // onSignBtnClick for an item that was already checked.
        holder.checkBox.setChecked(item.checked);
        holder.checkBox.setClickable(true);

        // An item with a review time is shown checked and locked. If the box was unchecked, this
        // setChecked fires the listener, which sets item.checked to true but skips onSignBtnClick
        // because reviewTime is positive.
        if (item.reviewTime.getTime() > 0) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setClickable(false);
        }

        return convertView;
    }


    /**
     * Caches the child views found at inflation, so recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox checkBox;
        Button button;
        ImageView statusIv;
        TextView dateTv;
        TextView timeTv;
        TextView nameTv;
        TextView reasonTv;
        TextView classTv;
    }

    /**
     * onSignBtnClick runs when an item without a review time becomes checked, and
     * onCommentBtnClick runs when a row's comment button is tapped. enableReply decides at
     * inflation whether that button stays visible.
     */
    public interface Callback {
        void onSignBtnClick(StayNotifyItem item);

        void onCommentBtnClick(StayNotifyItem item);

        boolean enableReply();
    }
}
