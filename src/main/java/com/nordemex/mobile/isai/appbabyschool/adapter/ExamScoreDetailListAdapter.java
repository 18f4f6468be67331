/*
 * Shows each student's result for one exam as alternately coloured rows. Each row shows either a
 * numeric score with its percentage of a fixed total, or a score level; the exam type passed to
 * the constructor decides which. Rows reuse a ViewHolder kept in the view tag. Every field and
 * every visibility is rewritten on each bind, so recycled rows show no stale values. setData swaps
 * the list and addData appends, and both trigger a redraw.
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
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ExamScoreDetailListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ExamScoreDetail> mData;
    private final LayoutInflater mInflater;
    /**
     * The denominator for the percentage column; the percentage is computed only when this is
     * above zero.
     */
    private final float mTotalScore;
    /**
     * Prints up to two decimals and drops trailing zeros: 87.5f becomes "87.5" and 90f becomes
     * "90".
     */
    private final DecimalFormat df = new DecimalFormat("###.##");
    private final int mExamType;

    public ExamScoreDetailListAdapter(Context context, float totalScore, int examType) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mTotalScore = totalScore;
        mExamType = examType;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ExamScoreDetail getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.list_item_exam_score_detail, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.noTv = (TextView) convertView.findViewById(R.id.exam_score_detail_item_no_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.exam_score_detail_item_name_tv);
            holder.scoreTv = (TextView) convertView.findViewById(R.id.exam_score_detail_item_score_tv);
            holder.scoreLevelTv = (TextView) convertView.findViewById(R.id.exam_score_detail_item_score_level_tv);
            holder.percentageTv = (TextView) convertView.findViewById(R.id.exam_score_detail_item_percentage_tv);
            holder.commentTv = (TextView) convertView.findViewById(R.id.exam_score_detail_item_comment_tv);
            holder.checkedIv = (ImageView) convertView.findViewById(R.id.exam_score_detail_item_checked_iv);
            if (mTotalScore == 0) {
                holder.percentageTv.setVisibility(View.GONE);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamScoreDetail detail = getItem(position);
        // Score-level exams show the level text and hide both the number and the percentage; every
        // other exam type shows the reverse.
        if (mExamType == ExamScore.EXAM_TYPE_SCORE_LEVEL) {
            holder.scoreTv.setVisibility(View.GONE);
            holder.scoreLevelTv.setVisibility(View.VISIBLE);
            holder.percentageTv.setVisibility(View.GONE);
        } else {
            holder.scoreTv.setVisibility(View.VISIBLE);
            holder.scoreLevelTv.setVisibility(View.GONE);
            holder.percentageTv.setVisibility(View.VISIBLE);
        }
        // Even positions are white and odd positions are tinted; the colour is set on every bind
        // because a recycled row keeps its old background.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }
        // The row number is the 1-based position, so the first row shows "1".
        holder.noTv.setText(String.valueOf(position + 1));
        holder.nameTv.setText(detail.nickname);
        // A score of -1 or lower means no score was entered, so the cell is left blank.
        if (detail.score > -1) {
            holder.scoreTv.setText(df.format(detail.score));
        } else {
            holder.scoreTv.setText("");
        }
        holder.scoreLevelTv.setText(detail.scoreLevel);
        holder.commentTv.setText(detail.comment);
        // The reviewed mark shows when reviewTime is after the epoch; INVISIBLE still keeps its
        // space, so the columns stay aligned.
        if (detail.reviewTime.getTime() > 0) {
            holder.checkedIv.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIv.setVisibility(View.INVISIBLE);
        }
        if (detail.score > -1 && mTotalScore > 0) {
            // The int cast truncates: a score of 45 out of 60 gives 75 and shows "75%", and 17 out
            // of 30 gives 56.67 and shows "56%".
            holder.percentageTv.setText((int) (detail.score * 100 / mTotalScore) + "%");
        } else {
            holder.percentageTv.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView noTv;
        TextView nameTv;
        TextView commentTv;
        TextView percentageTv;
        TextView scoreTv;
        TextView scoreLevelTv;
        ImageView checkedIv;
    }

    /**
     * Appends to the current list, which may be the caller's list from setData, and redraws.
     */
    public void addData(List<ExamScoreDetail> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Stores the given list by reference, or a new empty list for null, and redraws.
     */
    public void setData(List<ExamScoreDetail> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }
}
