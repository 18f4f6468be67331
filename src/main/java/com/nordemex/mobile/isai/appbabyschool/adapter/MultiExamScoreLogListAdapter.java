/*
 * Lists multi-subject score log entries, showing student nickname, course, record date and exam
 * name, with a round icon whose drawable marks whether the entry has been reviewed. Rows alternate
 * white and an alternate background by position. setData replaces the list and addData appends to
 * it.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.MultiSubjectScoreLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiExamScoreLogListAdapter extends BaseAdapter {

    /**
     * Static, so one formatter is shared by all instances of this adapter.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private List<MultiSubjectScoreLog> mData;
    private LayoutInflater mInflater;
    /**
     * Used to resolve drawables and colours at bind time.
     */
    private Context mContext;

    public MultiExamScoreLogListAdapter(Context context){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MultiSubjectScoreLog getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.list_item_multi_exam_score_log, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.readIcon = (TextView) convertView.findViewById(R.id.read_icon);
            holder.studentName = (TextView) convertView.findViewById(R.id.exam_student_name_tv);
            holder.className = (TextView) convertView.findViewById(R.id.exam_class_name_tv);
            holder.examDate = (TextView) convertView.findViewById(R.id.exam_date_tv);
            holder.examName = (TextView) convertView.findViewById(R.id.exam_name_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MultiSubjectScoreLog item = getItem(position);
        // reviewTime must be non-null; a time after the epoch counts as reviewed and gets the blue
        // drawable, while zero or earlier gets the gray one.
        if (item.reviewTime.getTime() > 0){
            holder.readIcon.setBackground(mContext.getResources().getDrawable(R.drawable.read_blue_round_bg));
        } else {
            holder.readIcon.setBackground(mContext.getResources().getDrawable(R.drawable.read_gray_round_bg));
        }

        holder.studentName.setText(item.nickname);
        holder.className.setText(item.courseName);
        // recordTime, not reviewTime, supplies the shown date.
        holder.examDate.setText(sdf.format(item.recordTime));
        holder.examName.setText(item.examName);

        // Set on every bind since recycled rows keep their last colour; even positions are white,
        // odd ones the alternate colour.
        if (position % 2 == 0){
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        return convertView;
    }

    public void setData(List<MultiSubjectScoreLog> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // The caller's list is kept, so addData later appends to that same list.
            mData = data;
        }
        notifyDataSetChanged();
    }

    public void addData(List<MultiSubjectScoreLog> data){
        // data must be non-null; it is appended to the current list, which after setData is the
        // caller's own.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView readIcon;
        TextView studentName;
        TextView className;
        TextView examDate;
        TextView examName;
    }
}
