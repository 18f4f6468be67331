/*
 * Lists study records, either exam results or study logs, as rows with an icon, title, course,
 * date, score, class average and sign checkbox. Sign and comment taps go to a Callback. setData or
 * addData replace or extend the list, and getView binds each row through a ViewHolder kept in the
 * row's tag. A row with a positive examScoreDetailId is an exam row; otherwise a positive
 * studyLogId makes it a study log row. The checked flag is stored on each ParentReview, and
 * getCheckedList collects the checked items that still have no review time.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentReview;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ParentStudyRecordListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final Callback mCallback;
    private final boolean mEnableIssueMsg;
    /**
     * Every comment tap overwrites this with the title built by sendMessage, then passes it to
     * onCommentBtnClick in the same tap.
     */
    private String sendTittle;

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Prints at most two decimals and no trailing zeros, so 83.333 becomes "83.33" and 75.0
     * becomes "75".
     */
    private final DecimalFormat df = new DecimalFormat("###.##");

    private List<ParentReview> mData = new ArrayList<>();

    public ParentStudyRecordListAdapter(Context context, boolean enableIssueMsg, Callback callback) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mCallback = callback;
        mEnableIssueMsg = enableIssueMsg;
    }

    /**
     * Adds to the current list, which after setData is the caller's own list.
     */
    public void addData(List<ParentReview> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Stores the given list without copying it. Null gives an empty list, so getCount returns 0.
     */
    public void setData(List<ParentReview> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * An item is returned only when it is checked and its reviewTime is at or before epoch zero.
     * Rows locked as reviewed are left out.
     */
    public ArrayList<ParentReview> getCheckedList() {
        ArrayList<ParentReview> list = new ArrayList<>();
        for (ParentReview item : mData) {
            if (item.checked && item.reviewTime.getTime() <= 0) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ParentReview getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call, but it is replaced by the tagged holder when the
        // row is recycled.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_parent_study_record, parent, false);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.parent_study_record_item_sign_cb);
            holder.button = (Button) convertView.findViewById(R.id.parent_study_record_item_opinion);
            holder.statusIv = (ImageView) convertView.findViewById(R.id.parent_study_notification_item_status_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.parent_study_record_item_name_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.parent_study_record_item_title_tv);
            holder.commentTv = (TextView) convertView.findViewById(R.id.parent_study_notification_item_comment_tv);
            holder.classTv = (TextView) convertView.findViewById(R.id.parent_study_notification_item_class_tv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.parent_study_notification_item_date_tv);
            holder.scoreTv = (TextView) convertView.findViewById(R.id.parent_study_notification_item_score_tv);
            holder.averageTv = (TextView) convertView.findViewById(R.id.parent_study_notification_item_average_tv);

            // enableReply is only consulted at inflation. When issue messages are off, the GONE
            // set below overrides this INVISIBLE.
            if (mCallback != null && !mCallback.enableReply()) {
                holder.button.setVisibility(View.INVISIBLE);
            }

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ParentReview item = (ParentReview) buttonView.getTag();

                    if (item == null) {
                        return;
                    }
                    // The earlier state is not checked here, so unchecking and then checking an
                    // unreviewed item calls onSignBtnClick again. Binding does not reach this code
                    // because the tag is null while getView sets the state.
                    if (isChecked) {
                        item.checked = true;

                        if (mCallback != null && item.reviewTime.getTime() <= 0) {
                            mCallback.onSignBtnClick(item);
                        }
                    } else {
                        item.checked = false;
                    }
                }
            });

            if (mEnableIssueMsg) {
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final ParentReview item = (ParentReview) v.getTag();

                        if (mCallback != null && item != null) {

                            // 1 = class test, 2 = online test, 3 = study log, -1 = none
                            int msgType = -1;
                            long notifyId = -1;
                            // sendMessage matches examType against the literals 1, 2 and 3, while
                            // msgType below is chosen from the ExamScore constants.
                            sendTittle = sendMessage(item.examType, item.examName);

                            // The exam id wins when both ids are positive. An exam of another
                            // type, such as the score-level type, still sends its detail id, but
                            // with msgType -1. When neither id is positive, the callback gets -1
                            // for both.
                            if (item.examScoreDetailId > 0) {
                                if (item.examType == ExamScore.EXAM_TYPE_CLASS) {
                                    msgType = 1;
                                } else if (item.examType == ExamScore.EXAM_TYPE_COMPUTER) {
                                    msgType = 2;
                                }
                                notifyId = item.examScoreDetailId;
                            } else if (item.studyLogId > 0) {
                                notifyId = item.studyLogId;
                                msgType = 3;
                            }

                            // The position is looked up from the item bound to this row, so a
                            // recycled row reports the tapped item's position.
                            mCallback.onCommentBtnClick(mData.indexOf(item), notifyId, msgType, sendTittle, item.msgId, item.teacherId, item.teacherName);
                        }
                    }
                });
            } else {
                holder.button.setVisibility(View.GONE);
            }

            // The holder is tagged only after all its fields and listeners are set up, and
            // recycled rows read it back from here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParentReview item = getItem(position);

        // The checkbox tag is cleared while setChecked runs further down, because the listener
        // reads the item from the checkbox tag and should only react to user taps.
        holder.checkBox.setTag(null);
        // The button tag needs no clearing, because the button's listener runs only on taps.
        holder.button.setTag(item);

        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        holder.nameTv.setText(item.nickname);
        // An empty course name hides the class line. Otherwise the program name, when present, is
        // appended in parentheses, as in "Math (Advanced)".
        if (TextUtils.isEmpty(item.courseName)) {
            holder.classTv.setText("");
            holder.classTv.setVisibility(View.GONE);
        } else {
            holder.classTv.setText(item.courseName);
            holder.classTv.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.programName)) {
                holder.classTv.append(" (");
                holder.classTv.append(item.programName);
                holder.classTv.append(")");
            }
        }
        // The comment text and the score and average visibility are reset here because a recycled
        // row may still show the previous item's values.
        holder.dateTv.setText(sdf.format(item.recordTime));
        holder.commentTv.setText("");
        holder.scoreTv.setVisibility(View.GONE);
        holder.averageTv.setVisibility(View.GONE);
        if (item.examScoreDetailId > 0) {
            if (item.examType == ExamScore.EXAM_TYPE_CLASS) {
                holder.statusIv.setImageResource(R.drawable.ic_exam_class);
            } else if (item.examType == ExamScore.EXAM_TYPE_COMPUTER) {
                holder.statusIv.setImageResource(R.drawable.ic_exam_computer);
            } else if (item.examType == ExamScore.EXAM_TYPE_SCORE_LEVEL) {
                holder.statusIv.setImageResource(R.drawable.ic_exam_score_level);
            }
            holder.titleTv.setText(item.examName);
            // A score of -1 or lower leaves the score and average hidden.
            if (item.examScore > -1) {
                // Score-level exams show the level only when it is non-empty and never show the
                // average. Other types always show the numeric score, and show the average only
                // when enableExamAvgScore is positive.
                if (item.examType == ExamScore.EXAM_TYPE_SCORE_LEVEL) {
                    holder.scoreTv.setVisibility(TextUtils.isEmpty(item.examScoreLevel) ? View.GONE : View.VISIBLE);
                    holder.scoreTv.setText(mContext.getString(R.string.exam_score_level_format, item.examScoreLevel));
                    holder.averageTv.setVisibility(View.GONE);
                } else {
                    holder.scoreTv.setVisibility(View.VISIBLE);
                    holder.scoreTv.setText(mContext.getString(R.string.exam_score_format, df.format(item.examScore)));
                    holder.averageTv.setVisibility(item.enableExamAvgScore > 0 ? View.VISIBLE : View.GONE);
                }
                // A typed-in average string takes priority over the computed eaxmAverageScore.
                if (TextUtils.isEmpty(item.inputCommonAvg)) {
                    holder.averageTv.setText(mContext.getString(R.string.exam_class_average_format, df.format(item.eaxmAverageScore)));
                } else {
                    holder.averageTv.setText(mContext.getString(R.string.exam_class_average_format, item.inputCommonAvg));
                }

                // With a positive total, percentages are appended. A score of 45 out of 60 gives
                // 45 * 100 / 60 = 75, so the text ends with "(75%)", and an average of 40 gives
                // "(66.67%)". This check also keeps the division away from a zero total.
                if (item.examTotalScore > 0) {
                    holder.scoreTv.append("(");
                    holder.scoreTv.append(df.format(item.examScore * 100.f / item.examTotalScore));
                    holder.scoreTv.append("%)");

                    holder.averageTv.append("(");
                    // As with the plain average, a non-empty inputPercentAvg replaces the computed
                    // percentage.
                    if (TextUtils.isEmpty(item.inputPercentAvg)) {
                        holder.averageTv.append(df.format(item.eaxmAverageScore * 100.f / item.examTotalScore));
                    } else {
                        holder.averageTv.append(item.inputPercentAvg);
                    }
                    holder.averageTv.append("%)");
                }
            }

            holder.commentTv.setText(item.examComment);
        } else if (item.studyLogId > 0) {
            holder.statusIv.setImageResource(R.drawable.ic_online_read);
            holder.titleTv.setText(item.studyContent);
        } else {
            //unnormal
            holder.statusIv.setImageBitmap(null);
            // Rows with neither id get no icon and an empty title.
            holder.titleTv.setText("");
        }

        // The state is set from the item while the checkbox tag is null, so these calls return
        // early in the listener.
        holder.checkBox.setChecked(item.checked);
        holder.checkBox.setClickable(true);

        // A reviewed item is shown checked and locked against taps.
        if (item.reviewTime.getTime() > 0) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setClickable(false);
        }
        // Restoring the tag last lets the listener handle later user taps on this row.
        holder.checkBox.setTag(item);

        return convertView;
    }

    /**
     * Builds the feedback title from the type's label, a slash and the exam name. For a type other
     * than 1, 2 or 3 no label is added, so the title starts with "/".
     */
    private String sendMessage(int type, String exanName) {
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case 1:
                sb.insert(0, "課堂測驗");
                break;
            case 2:
                sb.insert(0, "線上測驗");
                break;
            case 3:
                sb.insert(0, "閱讀記錄");
                break;
        }
        sb.append("/").append(exanName);
        return sb.toString();
    }

    /**
     * Holds the row's child views, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        CheckBox checkBox;
        Button button;
        ImageView statusIv;
        TextView nameTv;
        TextView titleTv;
        TextView commentTv;
        TextView dateTv;
        TextView classTv;
        TextView scoreTv;
        TextView averageTv;
    }

    /**
     * onSignBtnClick receives the checked item. onCommentBtnClick receives the item's list
     * position, the exam detail or study log id, the message type (1, 2, 3 or -1), the built
     * title, and the item's message and teacher fields.
     */
    public interface Callback {
        void onSignBtnClick(ParentReview item);

        void onCommentBtnClick(int position, long id, int type, String feedBackTitle, int msgId, long teacherId, String teacherName);

        boolean enableReply();
    }
}
