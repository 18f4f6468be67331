/*
 * Shows a class's students as check boxes in a RecyclerView, narrowed by a nickname keyword.
 * setData and setKeyword both rebuild the shown list through filter, while the full list stays in
 * mData. Check state lives in each Student's isChecked field, so getCheckedUserIdList reports
 * every checked student, shown or hidden.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * Students of a class as check boxes, filtered by a name keyword. Checks are kept on the students,
 * so students hidden by the filter stay checked.
 */
public class LoyaltyPointStudentAdapter extends RecyclerView.Adapter<LoyaltyPointStudentAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<Student> mData = new ArrayList<>();
    /**
     * The subset of mData that matches mKeyword, in the same order. RecyclerView positions index
     * into this list, not into mData.
     */
    private List<Student> mShowData = new ArrayList<>();
    private String mKeyword = "";

    public LoyaltyPointStudentAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<Student> data) {
        // Null becomes an empty list. Otherwise the caller's list is kept, so the checks land on
        // the caller's Student objects.
        mData = data == null ? new ArrayList<Student>() : data;
        filter();
    }

    /**
     * A null or empty keyword shows every student.
     */
    public void setKeyword(String keyword) {
        mKeyword = keyword;
        filter();
    }

    private void filter() {
        mShowData = new ArrayList<>();
        for (Student student : mData) {
            // Matching is a case-sensitive substring test. Students with a null nickname appear
            // only while the keyword is empty.
            if (TextUtils.isEmpty(mKeyword) || (student.nickname != null && student.nickname.contains(mKeyword))) {
                mShowData.add(student);
            }
        }
        notifyDataSetChanged();
    }

    public List<Long> getCheckedUserIdList() {
        List<Long> result = new ArrayList<>();
        // Walks mData rather than mShowData, so a student checked before the filter hid them is
        // still returned.
        for (Student student : mData) {
            if (student.isChecked) {
                result.add(student.userId);
            }
        }
        return result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.list_item_loyalty_point_student, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Student item = mShowData.get(position);
        // The old listener is removed before setChecked. Otherwise, setting the state of a reused
        // box would write that state into the student the row showed before.
        holder.checkCb.setOnCheckedChangeListener(null);
        holder.checkCb.setText(item.nickname);
        holder.checkCb.setChecked(item.isChecked);
        holder.checkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.isChecked = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShowData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkCb;

        ViewHolder(View itemView) {
            super(itemView);
            checkCb = (CheckBox) itemView.findViewById(R.id.loyalty_point_student_cb);
        }
    }
}
