/*
 * Binds ReportCardDetail rows to recycled list item views that show a student name, two score
 * columns, a check box and a status icon. setData replaces the list and picks final mode (test
 * scores plus a final average) or written/oral mode, while addData appends to the current list.
 * The check box flips isChecked on the item object itself, so checkAll and getCheckedData work on
 * the same objects the rows display. Each data-changing method ends in notifyDataSetChanged, but a
 * check box click redraws only its own image.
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
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportCardStudentListAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before any data arrives; setData keeps the caller's list by
     * reference, so afterwards addData and clearData change that same list.
     */
    private List<ReportCardDetail> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Set only by setData; true shows test scores and the average, false shows written and oral
     * scores.
     */
    private boolean mIsFinal;
    /**
     * Prints at most two decimals and drops trailing zeros: 85.5 gives "85.5", 90.0 gives "90",
     * 86.333 gives "86.33".
     */
    private DecimalFormat df = new DecimalFormat("0.##");

    public ReportCardStudentListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<ReportCardDetail> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(boolean isFinal, List<ReportCardDetail> data) {
        // A null list becomes an empty one so getCount and getView never meet null.
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        mIsFinal = isFinal;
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
    public ReportCardDetail getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new rows are inflated and looked up; recycled rows reuse the ViewHolder in the tag,
        // so every view below must be set on every bind or it keeps an old item's value.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_report_card_student, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.checkIv = (ImageView) convertView.findViewById(R.id.report_card_item_check_img);
            holder.studentTv = (TextView) convertView.findViewById(R.id.report_card_item_student_tv);
            holder.test1Tv = (TextView) convertView.findViewById(R.id.report_card_item_test1_tv);
            holder.test2Tv = (TextView) convertView.findViewById(R.id.report_card_item_test2_tv);

            holder.statusImg = (ImageView) convertView.findViewById(R.id.report_card_item_status_img);

            // Attached once per row view, the listener reads the item from the tag, which is reset
            // to the current item on each bind, so a click always flips the item the row shows
            // now.
            holder.checkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportCardDetail item = (ReportCardDetail) v.getTag();
                    item.isChecked = !item.isChecked;
                    ((ImageView) v).setImageResource(item.isChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReportCardDetail item = getItem(position);
        holder.studentTv.setText(item.studentName);
        // Final mode clears both text views first, then fills each only when its score is
        // non-null, so a recycled row shows no text from an earlier item.
        if (mIsFinal) {
            holder.test1Tv.setText("");
            holder.test2Tv.setText("");
            if (item.testOneScore != null) {
                holder.test1Tv.setText(item.testOneScore);
                holder.test1Tv.append(" (#1)");
            }
            if (item.testTwoScore != null) {
                holder.test2Tv.setText(item.testTwoScore);
                holder.test2Tv.append(" (#2)");
            }
            if (item.testThrScore != null) {
                // The third score goes on a second line of the first column, e.g. "78 (#1)\n82
                // (#3)".
                holder.test1Tv.append("\n");
                holder.test1Tv.append(item.testThrScore);
                holder.test1Tv.append(" (#3)");
            }
            // The average always starts a new line in the second column, even with no second
            // score, which leaves that column opening on an empty line; testTwoScore "91" and
            // average 85.5 give "91 (#2)\n85.5 (Final)".
            holder.test2Tv.append("\n");
            holder.test2Tv.append(df.format(item.averageScore));
            holder.test2Tv.append(" (Final)");
        } else {
            // A missed exam shows no scores, and both views are cleared so a recycled row drops
            // its old text.
            if (!item.missExam) {
                holder.test1Tv.setText(df.format(item.writtenScore));
                holder.test1Tv.append(" (Written)");
                holder.test2Tv.setText(df.format(item.oralScore));
                holder.test2Tv.append(" (Oral)");
            } else {
                holder.test1Tv.setText("");
                holder.test2Tv.setText("");
            }
        }


        holder.checkIv.setTag(item);
        holder.checkIv.setImageResource(item.isChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
        // INVISIBLE keeps the check box's layout space, so row content does not shift between
        // editable and read-only items.
        holder.checkIv.setVisibility(item.isEditable() ? View.VISIBLE : View.INVISIBLE);

        // Priority order: a review time after the epoch wins, then approved, then isNew, else the
        // filled icon; a null or zero time counts as not reviewed.
        if (item.parentReviewTime != null && item.parentReviewTime.getTime() > 0) {
            holder.statusImg.setImageResource(R.drawable.ic_shead_highlight);
        } else if (item.approved) {
            holder.statusImg.setImageResource(R.drawable.ic_contact_book_approved);
        } else if (item.isNew) {
            holder.statusImg.setImageResource(R.drawable.ic_contact_book_empty);
        } else {
            holder.statusImg.setImageResource(R.drawable.ic_contact_book_filled);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView checkIv;
        TextView studentTv;
        TextView test1Tv;
        TextView test2Tv;
        ImageView statusImg;
    }

    /**
     * Sets the flag on every row, including rows whose check box is hidden because isEditable is
     * false.
     */
    public void checkAll(boolean isChecked) {
        for (ReportCardDetail item : mData) {
            item.isChecked = isChecked;
        }
        notifyDataSetChanged();
    }


    /**
     * Returns a new list of the same item objects, not copies, in display order; empty when
     * nothing is checked.
     */
    public List<ReportCardDetail> getCheckedData() {
        List<ReportCardDetail> checkedDatas = new ArrayList<>();
        for (ReportCardDetail reportCardDetail : mData) {
            if (reportCardDetail.isChecked) {
                checkedDatas.add(reportCardDetail);
            }
        }
        return checkedDatas;
    }
}
