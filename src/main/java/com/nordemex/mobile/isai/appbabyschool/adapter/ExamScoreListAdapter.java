/*
 * Lists exams as alternately coloured rows. Each row shows an icon for the exam type, the exam
 * name, the course name joined with the program name, the exam date, and an in-review label.
 * getView reuses row views through a ViewHolder in the tag and refills them from the ExamScore at
 * each position. setData and addData change the backing list and notify, and getData gives callers
 * that same live list.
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
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExamScoreListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ExamScore> mData;
    private final LayoutInflater mInflater;
    /**
     * A full year/month/day date such as 2019/03/05, built with the device's default locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    public ExamScoreListAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ExamScore getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.list_item_exam_score, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.examTypeIv = (ImageView) convertView.findViewById(R.id.exam_score_item_type_iv);
            holder.examNameTv = (TextView) convertView.findViewById(R.id.exam_score_item_exam_tv);
            holder.classNameTv = (TextView) convertView.findViewById(R.id.exam_score_item_class_tv);
            holder.examDateTv = (TextView) convertView.findViewById(R.id.exam_score_item_date_tv);
            holder.inReviewTv = (TextView) convertView.findViewById(R.id.exam_score_item_in_review_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Alternating background, reapplied on every bind so recycled rows take the colour of
        // their new position.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }
        ExamScore item = getItem(position);

        // Picks the icon for the three known exam types; any other value leaves whatever image the
        // recycled view already holds.
        switch (item.examType) {
            case ExamScore.EXAM_TYPE_CLASS:
                holder.examTypeIv.setImageResource(R.drawable.ic_exam_class);
                break;
            case ExamScore.EXAM_TYPE_COMPUTER:
                holder.examTypeIv.setImageResource(R.drawable.ic_exam_computer);
                break;
            case ExamScore.EXAM_TYPE_SCORE_LEVEL:
                holder.examTypeIv.setImageResource(R.drawable.ic_exam_score_level);
                break;
        }
        holder.examNameTv.setText(item.examName);
        holder.classNameTv.setText(item.courseName);
        // setText above replaces the old text first, so the append only adds "-" and the program
        // name, for example "Math" becomes "Math-A"; an empty program name leaves just the course.
        if (!TextUtils.isEmpty(item.programName)) {
            holder.classNameTv.append("-");
            holder.classNameTv.append(item.programName);
        }
        holder.examDateTv.setText(sdf.format(item.examDate));
        // The in-review label shows only for class exams that are not approved; computer and
        // score-level exams never show it.
        holder.inReviewTv.setVisibility(item.examType != ExamScore.EXAM_TYPE_CLASS || item.approved ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        ImageView examTypeIv;
        TextView examNameTv;
        TextView classNameTv;
        TextView examDateTv;
        TextView inReviewTv;
    }

    /**
     * Appends to the current list, which may be the caller's list from setData, and redraws.
     */
    public void addData(List<ExamScore> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Stores the given list by reference, or a new empty list for null, and redraws.
     */
    public void setData(List<ExamScore> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so changes the caller makes go straight into the
     * adapter's data.
     */
    public List<ExamScore> getData() {
        return mData;
    }
}
