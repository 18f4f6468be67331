/*
 * Shows exams as rows, each with a check image whose state lives in the ExamScore isChecked flag
 * rather than in the view. A tap flips that flag and updates the image at once. Each bind repaints
 * the image from the flag, so recycled rows keep the right state. checkAll sets every flag.
 * getCheckedData and getCheckedIdList collect the checked records or their ids in list order.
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

public class ExamScoreReviewListAdapter extends BaseAdapter {

    private List<ExamScore> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * A year/month/day pattern built with the default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    public ExamScoreReviewListAdapter(Context context) {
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
            convertView = mInflater.inflate(R.layout.list_item_exam_score_review, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.checkIv = (ImageView) convertView.findViewById(R.id.exam_score_item_check_img);
            holder.examNameTv = (TextView) convertView.findViewById(R.id.exam_score_item_exam_tv);
            holder.classNameTv = (TextView) convertView.findViewById(R.id.exam_score_item_class_tv);
            holder.examDateTv = (TextView) convertView.findViewById(R.id.exam_score_item_date_tv);
            // One listener is created per inflated row. It finds its record through the image's
            // tag, which each bind resets, not through a captured position, so it stays correct
            // after the row is recycled.
            holder.checkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExamScore examScore = (ExamScore) v.getTag();
                    // Flips the model flag and swaps the image directly; no notifyDataSetChanged
                    // is needed because only this view changes.
                    examScore.isChecked = !examScore.isChecked;
                    ((ImageView) v).setImageResource(examScore.isChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }
        ExamScore item = getItem(position);
        holder.examNameTv.setText(item.examName);
        holder.classNameTv.setText(item.courseName);
        if (!TextUtils.isEmpty(item.programName)) {
            holder.classNameTv.append("-");
            holder.classNameTv.append(item.programName);
        }
        holder.examDateTv.setText(sdf.format(item.examDate));
        // Links the check image to this position's record so the click listener toggles the right
        // item.
        holder.checkIv.setTag(item);
        // Paints the image from the model, so a recycled row does not keep the previous item's
        // check state.
        holder.checkIv.setImageResource(item.isChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
        return convertView;
    }

    class ViewHolder {
        ImageView checkIv;
        TextView examNameTv;
        TextView classNameTv;
        TextView examDateTv;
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
     * Returns the live backing list, not a copy.
     */
    public List<ExamScore> getData() {
        return mData;
    }

    /**
     * Sets every record's flag and redraws so all visible images match.
     */
    public void checkAll(boolean checked) {
        for (ExamScore record : mData) {
            record.isChecked = checked;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of the checked records in adapter order; it is empty when nothing is
     * checked.
     */
    public List<ExamScore> getCheckedData() {
        List<ExamScore> list = new ArrayList<>();
        for (ExamScore record : mData) {
            if (record.isChecked) {
                list.add(record);
            }
        }
        return list;
    }

    /**
     * Same selection as getCheckedData but collects examScoreId values, in the same order.
     */
    public List<Long> getCheckedIdList() {
        List<Long> list = new ArrayList<>();
        for (ExamScore record : mData) {
            if (record.isChecked) {
                list.add(record.examScoreId);
            }
        }
        return list;
    }
}
