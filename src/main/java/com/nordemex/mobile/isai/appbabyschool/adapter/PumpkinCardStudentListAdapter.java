/*
 * Backs a ListView of students for one report card, where each row shows the student's name, a
 * Miss Exam note, a status icon and either a selection tick or a parent-read marker. Selection
 * lives in each PumpkinCardDetail's isChecked field: the tick toggles it in place, checkAll sets
 * it for every item and refreshes, and getCheckedData returns the flagged items. getView chooses
 * which of the tick and the marker is visible from approved, missExam, missExamOriginal and the
 * parent review fields, so those fields drive the whole row.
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
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PumpkinCardStudentListAdapter extends BaseAdapter {

    private DecimalFormat df = new DecimalFormat("0.##");
    private List<PumpkinCardDetail> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    public PumpkinCardStudentListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<PumpkinCardDetail> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The caller's list is kept by reference and null becomes an empty list, so checkAll and
     * getCheckedData work on the same objects the caller holds.
     */
    public void setData(List<PumpkinCardDetail> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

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
    public PumpkinCardDetail getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_pumpkin_card_student, parent, false);
            mViewHolder = new ViewHolder();
            convertView.setTag(mViewHolder);

            mViewHolder.parentreadIv = (ImageView) convertView.findViewById(R.id.pumpkin_card_item_parentread_img);
            mViewHolder.checkIv = (ImageView) convertView.findViewById(R.id.pumpkin_card_item_check_img);
            mViewHolder.statusTv = (TextView) convertView.findViewById(R.id.pumpkin_card_item_status_tv);
            mViewHolder.studentTv = (TextView) convertView.findViewById(R.id.pumpkin_card_item_student_tv);
            mViewHolder.statusImg = (ImageView) convertView.findViewById(R.id.pumpkin_card_item_status_img);

            // Flips isChecked on the entry in the tag and redraws only this tick, without
            // notifyDataSetChanged. The tag is set on every bind below, so it points at the row's
            // current entry.
            mViewHolder.checkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PumpkinCardDetail stuData = (PumpkinCardDetail) v.getTag();
                    stuData.isChecked = !stuData.isChecked;
                    ImageView view = (ImageView) v;
                    view.setImageResource(stuData.isChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                }
            });
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        PumpkinCardDetail stuData = getItem(position);
        mViewHolder.checkIv.setTag(stuData);
        if (stuData.approved) {
            //已签发
            if (stuData.missExam == 2 && stuData.missExamOriginal == 1) {
                mViewHolder.parentreadIv.setVisibility(View.GONE);
                mViewHolder.checkIv.setVisibility(View.VISIBLE);
                setBtnImageWithStatus(stuData.isChecked, mViewHolder.checkIv);
            } else {
                mViewHolder.checkIv.setVisibility(View.GONE);
                if (stuData.parentReviewTime == null || stuData.parentReviewTime.getTime() <= 0) {
                    // INVISIBLE rather than GONE keeps the marker's space in the row. A review
                    // time at or before the epoch counts as unread.
                    mViewHolder.parentreadIv.setVisibility(View.INVISIBLE);
                } else {
                    mViewHolder.parentreadIv.setVisibility(View.VISIBLE);
                    if (stuData.parentMsg != null && stuData.parentMsg.length() > 0) {
                        //带反馈
                        mViewHolder.parentreadIv.setImageResource(R.drawable.ic_teacher_review);
                    } else {
                        //已读
                        mViewHolder.parentreadIv.setImageResource(R.drawable.ic_shead_highlight);
                    }
                }
            }
        } else {
            // Unapproved entries always offer the tick, drawn from the stored isChecked state so a
            // recycled row does not carry over another student's selection.
            mViewHolder.parentreadIv.setVisibility(View.GONE);
            mViewHolder.checkIv.setVisibility(View.VISIBLE);
            setBtnImageWithStatus(stuData.isChecked, mViewHolder.checkIv);
        }

        mViewHolder.studentTv.setText(stuData.studentName);
        String status = stuData.missExam == 1 ? "Miss Exam" : "";
        mViewHolder.statusTv.setText(status);

        // Approved entries get the makeup approved icon when missExamOriginal is 2 and the plain
        // approved icon otherwise. Unapproved entries with a positive reportCardDetail_id get the
        // matching filled icon, and all others get the empty icon. For example, an unapproved
        // entry with id 0 gets ic_contact_book_empty whatever its missExamOriginal is.
        if (stuData.approved) {
            mViewHolder.statusImg.setImageResource(stuData.missExamOriginal == 2
                    ? R.drawable.ic_report_card_makeup_approved
                    : R.drawable.ic_contact_book_approved
            );
        } else {
            if (stuData.reportCardDetail_id > 0) {
                mViewHolder.statusImg.setImageResource(stuData.missExamOriginal == 2
                        ? R.drawable.ic_report_card_makeup_filled
                        : R.drawable.ic_contact_book_filled
                );
            } else {
                mViewHolder.statusImg.setImageResource(R.drawable.ic_contact_book_empty);
            }
        }

        return convertView;
    }

    public void setBtnImageWithStatus(boolean isChecked, ImageView view) {
        int resId = 0;
        if (isChecked) {
            resId = R.drawable.btn_check_hook_c;
        } else {
            resId = R.drawable.btn_check_hook_n;
        }
        view.setImageResource(resId);
    }

    /**
     * Changes the shared entries themselves, then refreshes so every visible tick is redrawn from
     * the new state.
     */
    public void checkAll(boolean checked) {
        for (PumpkinCardDetail cardDetail : mData) {
            cardDetail.isChecked = checked;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the flagged entries in list order, including approved ones whose tick is hidden,
     * since only isChecked is tested.
     */
    public List<PumpkinCardDetail> getCheckedData() {
        List<PumpkinCardDetail> checkedData = new ArrayList<>();
        for (PumpkinCardDetail detail : mData) {
            if (detail.isChecked) {
                checkedData.add(detail);
            }
        }

        return checkedData;
    }

    class ViewHolder {
        ImageView checkIv;
        TextView statusTv;
        TextView studentTv;
        ImageView statusImg;
        ImageView parentreadIv;
    }

}
