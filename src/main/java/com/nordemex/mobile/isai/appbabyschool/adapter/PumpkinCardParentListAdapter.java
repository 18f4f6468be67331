/*
 * Backs a ListView of report card entries for one child, turning each entry into a name, course,
 * title, date and a multi-line score summary, with a checkbox showing whether a parent has already
 * reviewed it. The score text is chosen by the entry's name: fixed test names, a speeches,
 * participation or final grade line, or a quiz number taken from the name, with each quiz paired
 * with its own homework numbers. Tapping a row's main layout passes that row's current entry to
 * the Callback. getCheckedIdList collects the ids of entries that are flagged checked but not yet
 * parent-reviewed.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PumpkinCardParentListAdapter extends BaseAdapter {

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private DecimalFormat df = new DecimalFormat("0.##");
    private List<PumpkinCardChild> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private Callback mCallback;

    public PumpkinCardParentListAdapter(Context context, Callback callback) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mCallback = callback;
    }

    public void addData(List<PumpkinCardChild> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list by reference, so addData later appends into it. A null argument is
     * replaced by an empty list.
     */
    public void setData(List<PumpkinCardChild> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PumpkinCardChild getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_pumpkin_card_parent_record, parent, false);
            mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.pumpkin_card_record_item_sign_cb);
            mViewHolder.nameTv = (TextView) convertView.findViewById(R.id.pumpkin_card_record_item_name_tv);
            mViewHolder.classTv = (TextView) convertView.findViewById(R.id.pumpkin_card_notification_item_class_tv);
            mViewHolder.scoreTv = (TextView) convertView.findViewById(R.id.pumpkin_card_record_item_score_tv);
            mViewHolder.titleTv = (TextView) convertView.findViewById(R.id.pumpkin_card_record_item_title_tv);
            mViewHolder.dateTv = (TextView) convertView.findViewById(R.id.pumpkin_card_notification_item_date_tv);
            mViewHolder.mainLayout = convertView.findViewById(R.id.pumpkin_card_record_item_main_layout);
            // One listener is created per inflated row and reads the entry from the layout's tag,
            // so it reports whatever entry the recycled row currently shows. It does nothing when
            // there is no callback or no tag.
            mViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PumpkinCardChild data = (PumpkinCardChild) v.getTag();
                    if (mCallback != null && data != null) {
                        mCallback.onListClick(data);
                    }
                }
            });
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        PumpkinCardChild item = getItem(position);
        // Must be set on every bind, not only on inflation, or a reused row's tap would report the
        // entry it showed before.
        mViewHolder.mainLayout.setTag(item);
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }
        mViewHolder.nameTv.setText(item.studentName);
        mViewHolder.classTv.setText(item.courseName);
        String score = "";
        // Missed exams get only the Miss Exam text and skip all score lines. Otherwise the
        // comparisons call equals on item.name, so the name must not be null.
        if (item.int_missExam == 1){
            score = "Miss Exam";
        }else {
            if (item.name.equals("Midterm Test") || item.name.equals("Final Test")){
                score = "Written:" + item.written + " Oral:" + item.oral + "\n";
                score += "Class Average:" + item.classAvg + "\n";
                // Midterm Test shows homework 8 and 9 and Final Test shows homework 18 and 19,
                // both filled from homework1 and homework2.
                score += "Homework #" + (item.name.equals("Midterm Test") ? "8:" : "18:") + item.homework1 + "\n";
                score += "Homework #" + (item.name.equals("Midterm Test") ? "9:" : "19:") + item.homework2;
            }else if (item.name.equals("Speeches")){
                score = "Speeches:" + item.speeches;
            }else if (item.name.equals("Participation")){
                score = "Participation:" + item.participation;
            }else if (item.name.equals("Final Grade")){
                score = "Final Grade:" + item.finalGrade + "\n";
                score += "Class Average:" + item.classAvg;
            }else{
                int quiz = 0;
                // Any other name is treated as a quiz only when it splits into exactly three
                // space-separated words. The third word is parsed as the quiz number and must be
                // numeric, since parseInt throws otherwise.
                String[] subArr = item.name.split(" ");
                if (subArr.length == 3){
                    quiz = Integer.parseInt(subArr[2]);
                }
                // A quiz number of zero or less, which includes a name with a different word
                // count, leaves the score empty. For example, a three-word name ending in 3 gives
                // the quiz and class average lines, then Homework #4 and #5 from homework1 and
                // homework2. Numbers above 8 match no case and show just those first two lines.
                if (quiz > 0){
                    score += "Quiz:" + item.quiz + "\n";
                    score += "Class Average:" + item.classAvg + "\n";
                    switch (quiz){
                        case 1: score += "Homework #1:" + item.homework1; break;
                        case 2: score += "Homework #2:" + item.homework1 + "\n";
                                score += "Homework #3:" + item.homework2;
                                break;
                        case 3: score += "Homework #4:" + item.homework1 + "\n";
                                score += "Homework #5:" + item.homework2;
                                break;
                        case 4: score += "Homework #6:" + item.homework1 + "\n";
                                score += "Homework #7:" + item.homework2;
                                break;
                        case 5: score += "Homework #10:" + item.homework1 + "\n";
                                score += "Homework #11:" + item.homework2;
                                break;
                        case 6: score += "Homework #12:" + item.homework1 + "\n";
                                score += "Homework #13:" + item.homework2;
                                break;
                        case 7: score += "Homework #14:" + item.homework1 + "\n";
                                score += "Homework #15:" + item.homework2;
                                break;
                        case 8: score += "Homework #16:" + item.homework1 + "\n";
                                score += "Homework #17:" + item.homework2;
                                break;
                    }
                }
            }
        }
        mViewHolder.scoreTv.setText(score);
        mViewHolder.titleTv.setText(item.name);
        mViewHolder.dateTv.setText(item.examDate);

        // The checkbox shows the parent-reviewed state, not the checked field that
        // getCheckedIdList reads.
        boolean isChecked = item.isParentReviewed();
        mViewHolder.checkBox.setChecked(isChecked);

        return convertView;
    }

    public ArrayList<Long> getCheckedIdList() {
        ArrayList<Long> checkedIdList = new ArrayList<>();
        for (PumpkinCardChild data : mData) {
            // Entries already reviewed are left out even if checked, so the result holds only ids
            // still awaiting review, in list order.
            if (data.checked && !data.isParentReviewed()) {
                checkedIdList.add(data.reportCardDetail_id);
            }
        }
        return checkedIdList;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView nameTv;
        TextView classTv;
        TextView scoreTv;
        TextView titleTv;
        TextView dateTv;
        View mainLayout;
    }

    /**
     * Hooks supplied by the hosting screen; onListClick receives the entry behind a tapped row.
     */
    public interface Callback {

        boolean enableReply();

        void onCommentBtnClick(PumpkinCardChild data);

        void onListClick(PumpkinCardChild data);

    }

}
