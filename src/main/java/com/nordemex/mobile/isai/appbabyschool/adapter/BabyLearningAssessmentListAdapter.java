/*
 * Supplies a list view with one row per learning assessment, showing the student's photo, name,
 * course and test year and month. A screen fills it with setData and appends later pages with
 * addData. Each change calls notifyDataSetChanged so the list redraws. getView inflates a row only
 * when no recycled view is offered and keeps the found child views in a holder stored as the
 * view's tag.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyLearningAssessment;

import java.util.ArrayList;
import java.util.List;

/**
 * Learning assessments, one row per student and test month.
 */
public class BabyLearningAssessmentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BabyLearningAssessment> mData;
    private Context mContext;

    public BabyLearningAssessmentListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    /**
     * Appends rows to the current list and redraws. The argument must not be null, because addAll
     * throws on null. After setData, this appends into the caller's own list, since setData keeps
     * that list instead of copying it.
     */
    public void addData(List<BabyLearningAssessment> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows. A null argument becomes an empty list, so getCount and getItem always
     * have a list to read.
     */
    public void setData(List<BabyLearningAssessment> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BabyLearningAssessment getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an id names a row only until the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // Fresh rows get their holder set as the tag before binding. Recycled rows read it back,
        // so the findViewById calls run once per inflated view.
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_baby_learning_assessment, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.picIv = (ImageView) v.findViewById(R.id.baby_learning_assessment_item_pic_iv);
            holder.nameTv = (TextView) v.findViewById(R.id.baby_learning_assessment_item_name_tv);
            holder.courseTv = (TextView) v.findViewById(R.id.baby_learning_assessment_item_course_tv);
            holder.monthTv = (TextView) v.findViewById(R.id.baby_learning_assessment_item_month_tv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        BabyLearningAssessment item = getItem(i);
        holder.nameTv.setText(item.studentName);
        holder.courseTv.setText(item.courseName);
        // The month is appended as a bare number, so month 3 shows as 3, not 03.
        holder.monthTv.setText(item.year + "/" + item.month);
        // The photo is reloaded on every bind, which replaces the picture a recycled row still
        // shows. If the load fails, the default user picture is shown.
        Glide.with(mContext).load(ApiHelper.getImgUrl(item.photo)).error(R.drawable.default_user_pic).into(holder.picIv);

        return v;
    }

    class ViewHolder {
        ImageView picIv;
        TextView nameTv;
        TextView courseTv;
        TextView monthTv;
    }
}
