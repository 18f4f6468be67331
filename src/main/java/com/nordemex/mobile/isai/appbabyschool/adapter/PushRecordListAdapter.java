/*
 * Backs a list of push-message records, each row showing a tappable check icon, the alert text, a
 * reformatted log time and, in layout type 1, a read-status icon. Callers fill it with setData or
 * addData, then collect the log_ids of the rows the user checked with getCheckedMsgIdList, or flip
 * every row at once with checkAll. The check state lives on each MsgPushRecord's isChecked field,
 * so it survives row recycling, and getView redraws from it. mLayoutType picks between two icon
 * sets and controls the read-status icon.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgPushRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushRecordListAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Records shown by this adapter instance.
     */
    private List<MsgPushRecord> mData;

    /**
     * Built with the no-arg constructor, so it formats with the default pattern of the default
     * locale; it only displays dates already parsed in getView.
     */
    private final SimpleDateFormat sdf;
    /**
     * 1 selects the push_record_* icons and allows the read-status icon; any other value,
     * including the default 0, uses the btn_check_review_msg_* icons and hides it.
     */
    private int mLayoutType;

    public PushRecordListAdapter(Context context) {
        mData = new ArrayList<MsgPushRecord>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        sdf = new SimpleDateFormat();
    }

    /**
     * Returns the checked log_ids of this adapter's records; empty when nothing is checked.
     */
    public ArrayList<Long> getCheckedMsgIdList() {
        ArrayList<Long> res = new ArrayList<>();
        for (MsgPushRecord record : mData) {
            if (record.isChecked) {
                res.add(record.log_id);
            }
        }
        return res;
    }

    /**
     * Appends to the current list, which after setData is the caller's own list object.
     */
    public void addData(List<MsgPushRecord> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Stores the given list itself rather than a copy; null becomes an empty list so getCount and
     * getItem keep working.
     */
    public void setData(List<MsgPushRecord> data) {
        if (data == null) {
            mData = new ArrayList<MsgPushRecord>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the new type shows up the next time rows are drawn.
     */
    public void setLayoutType(int layoutType) {
        mLayoutType = layoutType;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MsgPushRecord getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across setData or addData.
        return position;
    }

    public void checkAll(boolean isCheckAll) {
        for (MsgPushRecord data : mData) {
            data.isChecked = isCheckAll;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MsgPushRecord pushRecord = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_push_record, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.push_record_check_iv);
            viewHolder.tittleTv = (TextView) convertView.findViewById(R.id.msg_subject_user_name_tv);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.msg_subject_issue_date_tv);
            viewHolder.readStatusIv = (ImageView) convertView.findViewById(R.id.push_record_read_status_iv);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new listener is attached on every bind so it captures this position's record, not the
        // one a recycled row held before. A tap flips the record's flag and swaps the icon
        // directly, without a full refresh.
        viewHolder.checkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushRecord == null) {
                    return;
                }
                pushRecord.isChecked = (!pushRecord.isChecked);
                if (pushRecord.isChecked) {
                    viewHolder.checkIv.setImageResource(mLayoutType == 1 ? R.drawable.push_record_check_btn : R.drawable.btn_check_review_msg_c);
                } else {
                    viewHolder.checkIv.setImageResource(mLayoutType == 1 ? R.drawable.push_record_un_check_btn : R.drawable.btn_check_review_msg_n);
                }
            }
        });
        // Redraw the check icon from the record so a recycled row does not keep the previous
        // record's state.
        if (pushRecord.isChecked) {
            viewHolder.checkIv.setImageResource(mLayoutType == 1 ? R.drawable.push_record_check_btn : R.drawable.btn_check_review_msg_c);
        } else {
            viewHolder.checkIv.setImageResource(mLayoutType == 1 ? R.drawable.push_record_un_check_btn : R.drawable.btn_check_review_msg_n);
        }
        viewHolder.tittleTv.setText(pushRecord.alert);
        try {
            // logTime is parsed with a fixed slash-separated pattern and then reformatted with
            // sdf; a string that does not match leaves the date blank instead of failing the row.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            simpleDateFormat.applyPattern("yyyy/MM/dd HH:mm:ss");
            Date d = simpleDateFormat.parse(pushRecord.logTime);
            viewHolder.dateTv.setText(sdf.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.dateTv.setText("");
        }
        if (mLayoutType == 1) {
            // A negative readTime (before the epoch) shows the icon; zero or later hides it.
            if (pushRecord.readTime.getTime() < 0) {
                viewHolder.readStatusIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readStatusIv.setVisibility(View.GONE);
            }
        } else {
            viewHolder.readStatusIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView checkIv;
        TextView tittleTv;
        TextView dateTv;
        ImageView readStatusIv;
    }
}
