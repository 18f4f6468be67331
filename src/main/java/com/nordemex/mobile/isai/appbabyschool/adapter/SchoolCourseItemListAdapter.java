/*
 * Shows school course items in a ListView, one recycled row per item. setData swaps the backing
 * list and notifies the view. getView binds the item's course, subject, teacher, enroll date and
 * duration into views cached in a ViewHolder kept as the row's tag.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCourseItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SchoolCourseItemListAdapter extends BaseAdapter {
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd\nHH:mm");
    private List<SchoolCourseItem> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public SchoolCourseItemListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Keeps the given list by reference rather than copying it; null becomes an empty list so
     * getCount and getItem never see null.
     */
    public void setData(List<SchoolCourseItem> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolCourseItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a new row is inflated; a recycled row gets its ViewHolder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_school_course_item, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.courseTv = (TextView) convertView.findViewById(R.id.school_course_item_course_tv);
            viewHolder.subjectTv = (TextView) convertView.findViewById(R.id.school_course_item_subject_tv);
            viewHolder.teacherTv = (TextView) convertView.findViewById(R.id.school_course_item_teacher_tv);

            viewHolder.enrollDateTv = (TextView) convertView.findViewById(R.id.school_course_item_enroll_date_tv);
            viewHolder.durationTv = (TextView) convertView.findViewById(R.id.school_course_item_duration_tv);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        SchoolCourseItem item = getItem(position);

        // All five fields are written on every bind, so a recycled row never keeps text from the
        // item it showed before.
        viewHolder.courseTv.setText(item.courseName);
        viewHolder.subjectTv.setText(item.subjectName);
        viewHolder.teacherTv.setText(item.teacherName);

        // Enroll date and duration are passed straight to setText, without any formatting in this
        // adapter.
        viewHolder.enrollDateTv.setText(item.enrollDate);
        viewHolder.durationTv.setText(item.duration);

        return convertView;
    }

    /**
     * Holds the five text views of one row between binds.
     */
    class ViewHolder {
        TextView courseTv;
        TextView subjectTv;
        TextView teacherTv;
        TextView enrollDateTv;
        TextView durationTv;
    }
}
