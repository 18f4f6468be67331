/*
 * Lists report cards with their title, class and exam date, with alternating row backgrounds.
 * setData replaces the list, addData appends to it and clearData empties it, and each is followed
 * by a notify so the list redraws from getCount and getItem. Rows are recycled through a
 * ViewHolder kept in the view's tag.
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
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportCardListAdapter extends BaseAdapter {

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    private List<ReportCard> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    class ViewHolder {
        TextView titleTv;
        TextView classTv;
        TextView dateTv;
    }

    public ReportCardListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    public void addData(List<ReportCard> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<ReportCard> data) {
        if (data == null) {
            mData = new ArrayList<>();
        }
        else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the current list in place; after setData, that list is the caller's own list, so the
     * caller's list is emptied too.
     */
    public void clearData() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ReportCard getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is filled only when a row is inflated; for a recycled row, it is replaced
        // by the one stored in the tag.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_report_card, parent, false);
            holder.titleTv = (TextView) convertView.findViewById(R.id.report_card_item_title_tv);
            holder.classTv = (TextView) convertView.findViewById(R.id.report_card_item_class_tv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.report_card_item_date_tv);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }
        else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        ReportCard rc = getItem(position);

        holder.titleTv.setText(rc.name);

        holder.classTv.setText(rc.courseName);
        // The class text is the course name, followed by the program name in parentheses when one
        // exists. For example, course A and program B give "A (B)", and an empty program leaves
        // just "A".
        if (!TextUtils.isEmpty(rc.programName)) {
            holder.classTv.append(" (");
            holder.classTv.append(rc.programName);
            holder.classTv.append(")");
        }

        // A null date, or one at or before the epoch (getTime() <= 0), shows blank; any other date
        // prints as yyyy/MM/dd.
        if (rc.examDate == null || rc.examDate.getTime() <= 0) {
            holder.dateTv.setText("");
        }
        else {
            holder.dateTv.setText(sdf.format(rc.examDate));
        }

        return convertView;
    }
}
