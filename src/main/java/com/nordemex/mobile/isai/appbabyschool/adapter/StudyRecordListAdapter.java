/*
 * Lists StudyLog entries, showing each student's nickname and study content in a recycled row.
 * Rows alternate background colours, and a check mark appears once the entry has a review time.
 * setData replaces the list, with null becoming empty, and addData appends; both then redraw.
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
import com.nordemex.mobile.isai.appbabyschool.vo.StudyLog;

import java.util.ArrayList;
import java.util.List;

public class StudyRecordListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<StudyLog> mData;
    private final Context mContext;

    public StudyRecordListAdapter(Context context) {
        mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
    }

    public void addData(List<StudyLog> data) {
        // Adds to whatever list is currently held, including one passed earlier to setData.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<StudyLog> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, not copied.
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public StudyLog getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only when a row is inflated. Recycled rows reuse the cached
        // holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_study_record,
                parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.nameTv = (TextView) convertView.findViewById(R.id.study_record_item_name_tv);
            holder.bookTv = (TextView) convertView.findViewById(R.id.study_record_book_tv);
            holder.checkIv = (ImageView) convertView.findViewById(R.id.study_record_checked_iv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StudyLog item = getItem(position);

        // Even positions are white and odd positions tinted, so 0 is white and 1 tinted.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        holder.nameTv.setText(item.nickname);
        holder.bookTv.setText(item.studyContent);

        // Reviewed means a non-null time after the epoch, so a time of 0 shows no check mark.
        if (item.reviewTime != null && item.reviewTime.getTime() > 0) {
            holder.checkIv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the row layout does not shift between reviewed
            // and unreviewed entries. It also clears a mark left on a recycled row.
            holder.checkIv.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the row's looked-up views. It is stored as the row's tag.
     */
    class ViewHolder {
        TextView nameTv, bookTv;
        ImageView checkIv;
    }
}
