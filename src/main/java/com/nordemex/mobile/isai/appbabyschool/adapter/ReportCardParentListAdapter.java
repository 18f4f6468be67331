/*
 * Shows a child's report card entries to a parent, each with scores, exam name, class and date,
 * plus a checkbox for marking the entry as reviewed and a reply button. Row listeners are attached
 * once, when a row is inflated, and read the current ReportCardChild from the view's tag, which
 * getView resets on every bind. Checkbox changes are written into each item's checked flag, and
 * getCheckedIdList later collects the ids of items that are checked but not yet reviewed. Clicks
 * on the button and on the row body are passed to the Callback.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardChild;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportCardParentListAdapter extends BaseAdapter {

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Prints up to two decimals and drops trailing zeros: 85.0 prints as 85, and 87.456 prints as
     * 87.46.
     */
    private DecimalFormat df = new DecimalFormat("0.##");

    private List<ReportCardChild> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * May be null; in that case the reply button stays visible and clicks on the button or row do
     * nothing.
     */
    private Callback mCallback;

    class ViewHolder {
        CheckBox checkBox;
        Button button;
        TextView titleTv;
        TextView nameTv;
        TextView classTv;
        TextView commentTv;
        TextView dateTv;
        View mainLayout;
    }

    public ReportCardParentListAdapter(Context context, Callback callback) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mCallback = callback;
    }

    public void addData(List<ReportCardChild> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<ReportCardChild> data) {
        if (data == null) {
            mData = new ArrayList<>();
        }
        else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ReportCardChild getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_parent_study_record, parent, false);

            vh.checkBox = (CheckBox) convertView.findViewById(R.id.parent_study_record_item_sign_cb);
            vh.button = (Button) convertView.findViewById(R.id.parent_study_record_item_opinion);
            // The status view in this layout is hidden once, at inflation, and this adapter never
            // shows it again.
            convertView.findViewById(R.id.parent_study_notification_item_status_tv).setVisibility(View.GONE);
            vh.nameTv = (TextView) convertView.findViewById(R.id.parent_study_record_item_name_tv);
            vh.titleTv = (TextView) convertView.findViewById(R.id.parent_study_record_item_title_tv);
            vh.commentTv = (TextView) convertView.findViewById(R.id.parent_study_notification_item_comment_tv);
            vh.classTv = (TextView) convertView.findViewById(R.id.parent_study_notification_item_class_tv);
            vh.dateTv = (TextView) convertView.findViewById(R.id.parent_study_notification_item_date_tv);
            vh.mainLayout = convertView.findViewById(R.id.parent_study_record_item_main_layout);

            // 如果要禁用回复功能，无法访问的话需要隐藏
            if (mCallback != null && !mCallback.enableReply()) {
                // enableReply is asked only when a row is inflated. INVISIBLE keeps the button's
                // space, so the row layout does not shift.
                vh.button.setVisibility(View.INVISIBLE);
            }

            // The listener reads the item from the checkbox's tag when the event fires, so one
            // listener serves whatever item the recycled row shows now; a null tag is ignored.
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ReportCardChild rcc = (ReportCardChild) buttonView.getTag();
                    if (rcc == null) return;
                    if (isChecked) {
                        rcc.checked = true;
                    } else {
                        rcc.checked = false;
                    }
                }
            });

            vh.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportCardChild rcc = (ReportCardChild) v.getTag();
                    if (mCallback != null && rcc != null) {
                        mCallback.onCommentBtnClick(rcc);
                    }
                }
            });

            vh.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportCardChild rcc = (ReportCardChild) v.getTag();
                    if (mCallback != null && rcc != null) {
                        mCallback.onListClick(rcc);
                    }
                }
            });

            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        ReportCardChild item = getItem(position);

        // The tags must be updated before setChecked below. setChecked fires the listener, which
        // would otherwise write this row's state into the item the recycled view showed before.
        vh.checkBox.setTag(item);
        vh.button.setTag(item);
        vh.mainLayout.setTag(item);

        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }
        else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        vh.nameTv.setText(item.studentName);

        // An empty course name hides the class view, even when a program name exists. Otherwise
        // the text reads course and program joined by a dash; for example, A and B give "A - B".
        if (TextUtils.isEmpty(item.courseName)) {
            vh.classTv.setText("");
            vh.classTv.setVisibility(View.GONE);
        } else {
            vh.classTv.setText(item.courseName);
            vh.classTv.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.programName)) {
                vh.classTv.append(" - ");
                vh.classTv.append(item.programName);
            }
        }

        if (item.examDate == null || item.examDate.getTime() <= 0) {
            vh.dateTv.setText("");
        }
        else {
            vh.dateTv.setText(sdf.format(item.examDate));
        }

        // 考试成绩
        vh.commentTv.setText("");
        // Final entries show only the average. Other entries show the written and oral scores over
        // their totals, for example "Written:45/50  Oral:38.5/50", or nothing when missExam is
        // set.
        if (item.isFinal) {
            vh.titleTv.setText("Final Average:");
            vh.titleTv.append(df.format(item.averageScore));
        }
        else {
            vh.titleTv.setText("");
            if (!item.missExam) {
                vh.titleTv.append("Written:");
                vh.titleTv.append(df.format(item.writtenScore));
                vh.titleTv.append("/");
                vh.titleTv.append(df.format(item.writtenTotalScore));
                vh.titleTv.append("  ");
                vh.titleTv.append("Oral:");
                vh.titleTv.append(df.format(item.oralScore));
                vh.titleTv.append("/");
                vh.titleTv.append(df.format(item.oralTotalScore));
            }
        }
        vh.commentTv.setText(item.examName);

        // Reviewed entries show as checked and cannot be toggled. Checking them here may also set
        // their checked flag through the listener, but getCheckedIdList skips reviewed entries
        // anyway.
        boolean isParentReviewed = item.isParentReviewed();
        vh.checkBox.setChecked(isParentReviewed || item.checked);
        vh.checkBox.setClickable(!isParentReviewed);

        return convertView;
    }

    /**
     * 获取已选中的成绩ID列表
     * @return 选中ID列表
     */
    public ArrayList<Long> getCheckedIdList() {
        // Walks the whole current list, not only the visible rows, because the checked flag is
        // stored on each item; the result follows list order.
        ArrayList<Long> list = new ArrayList<>();

        for (ReportCardChild rcc : mData) {
            if (rcc.checked && !rcc.isParentReviewed()) {
                list.add(rcc.examReportCardDetailId);
            }
        }

        return list;
    }

    /**
     * Supplied by the host; onCommentBtnClick and onListClick receive the item bound to the row
     * that was clicked.
     */
    public interface Callback {
        void onCommentBtnClick(ReportCardChild item);
        void onListClick(ReportCardChild item);

        /**
         * @return 为true 表示启用回复功能
         */
        boolean enableReply();
    }
}
