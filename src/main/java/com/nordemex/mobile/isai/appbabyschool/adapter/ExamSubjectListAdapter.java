/*
 * Shows exam subjects as buttons in three styles: selected, filled and unfilled. The selected
 * style is keyed by a subject id held in the adapter, and the filled style by each subject's
 * count. setCheckedSubject stores that id. getSelectedSubject looks it up again in the current
 * list, so the selection is an id, not a position.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamSubject;

import java.util.ArrayList;
import java.util.List;

public class ExamSubjectListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ExamSubject> mData;
    private final LayoutInflater mInflater;
    /**
     * Starts at 0, so before setCheckedSubject is called only a subject whose id is 0 counts as
     * selected.
     */
    private int mCheckedSubjectId;

    public ExamSubjectListAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ExamSubject getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.list_item_exam_subject, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.subjectBtn = (TextView) convertView.findViewById(R.id.exam_subject_btn);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamSubject item = getItem(position);
        holder.subjectBtn.setText(item.subjectName);
        // The selected style takes precedence; otherwise a positive count marks the subject as
        // filled, and zero or less marks it as unfilled.
        if (item.examSubjectId == mCheckedSubjectId) {
            holder.subjectBtn.setBackgroundResource(R.drawable.exam_subject_selected_btn_bg);
        } else if (item.count > 0) {
            holder.subjectBtn.setBackgroundResource(R.drawable.exam_subject_filled_btn_bg);
        } else {
            holder.subjectBtn.setBackgroundResource(R.drawable.exam_subject_un_filled_btn_bg);
        }
        return convertView;
    }

    /**
     * Returns true as soon as one detail has a score of 0 or more; a null or empty scoreList, or
     * one where every score is negative, returns false.
     */
    private boolean isFilled(ExamSubject subject) {
        List<ExamScoreDetail> details = subject.scoreList;
        if (details == null || details.size() == 0) {
            return false;
        }
        for (ExamScoreDetail detail : subject.scoreList) {
            if (detail.score >= 0) {
                return true;
            }
        }
        return false;
    }

    class ViewHolder {
        TextView subjectBtn;
    }

    /**
     * Stores the given list by reference, or a new empty list for null, and redraws.
     */
    public void setData(List<ExamSubject> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public int getCheckedSubjectId() {
        return mCheckedSubjectId;
    }

    /**
     * Only records the id; the button styles change on the next getView, since no notify is issued
     * here.
     */
    public void setCheckedSubject(int checkedSubjectId) {
        mCheckedSubjectId = checkedSubjectId;
    }

    /**
     * Linear search that returns the first subject with the stored id, or null when none matches
     * or the list is empty.
     */
    public ExamSubject getSelectedSubject() {
        for (ExamSubject subject : mData) {
            if (subject.examSubjectId == mCheckedSubjectId) {
                return subject;
            }
        }
        return null;
    }
}
