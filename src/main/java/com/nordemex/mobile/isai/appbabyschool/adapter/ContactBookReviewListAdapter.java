/*
 * Binds contact-book records to list rows in one of two modes fixed at construction. In parent
 * mode the left icon shows review status and the name carries the course. In staff mode the icon
 * is a checkbox whose state lives on each record's isChceked flag. getView reuses rows through
 * ViewHolder and stores the bound record as a tag on the check icon and the delete button, so
 * click listeners act on the record shown now, not the one the row was inflated for. The delete
 * button appears only after setIsDirector(true) and reports clicks through Callback.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordContactBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactBookReviewListAdapter extends BaseAdapter {
    /**
     * Backing list. It is never null, because the constructor and setData both fall back to an
     * empty list. A non-null list passed to setData is stored itself, not copied, so later changes
     * on either side are shared.
     */
    private List<SchoolRecordContactBook> mData;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final boolean mIsParent;
    private final Callback mCallback;
    /**
     * Not set at construction and read only inside getView, so a change through setIsDirector
     * shows on rows only as they are next bound.
     */
    private boolean mIsDirector;

    /**
     * Appends into the current list, which may be a list a caller passed to setData, then
     * refreshes; addAll throws on a null argument.
     */
    public void addData(List<SchoolRecordContactBook> data){
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<SchoolRecordContactBook> data) {
        if(data == null) mData = new ArrayList<>();
        else mData = data;
        notifyDataSetChanged();
    }

    public List<SchoolRecordContactBook> getData(){
        return mData;
    }

    /**
     * Sets the selection flag on every loaded record, then refreshes so each visible checkbox icon
     * is redrawn from its record.
     */
    public void checkAll(boolean isChceked){
        for (SchoolRecordContactBook record : mData) {
            record.isChceked = isChceked;
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the schoolRecordId of each checked record in list order; the result is empty, never
     * null, when nothing is checked.
     */
    public List<Long> getCheckedList(){
        List<Long> ids = new ArrayList<>();
        for (SchoolRecordContactBook record : mData) {
            if(record.isChceked) ids.add(record.schoolRecordId);
        }
        return ids;
    }

    /**
     * Formats issueTime as month/day only, so the same day in different years shows the same text.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());

    public ContactBookReviewListAdapter(Context context, boolean isParent, Callback callback) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mIsParent = isParent;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolRecordContactBook getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, not schoolRecordId.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_contact_book_review, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.checkImg = (ImageView)convertView.findViewById(R.id.contact_book_review_item_check_img);
            viewHolder.nameTxt = (TextView)convertView.findViewById(R.id.contact_book_review_item_name_txt);
            viewHolder.dateTxt = (TextView)convertView.findViewById(R.id.contact_book_review_item_date_txt);
            viewHolder.teacherNoteTxt = (TextView)convertView.findViewById(R.id.contact_book_review_item_teacher_note_txt);
            viewHolder.parentNoteLabel = (TextView)convertView.findViewById(R.id.contact_book_review_item_parent_note_label);
            viewHolder.parentNoteTxt = (TextView)convertView.findViewById(R.id.contact_book_review_item_parent_note_txt);
            viewHolder.parentReplyLabel = (TextView)convertView.findViewById(R.id.contact_book_review_item_teacher_reply_label);
            viewHolder.parentReplyTxt = (TextView)convertView.findViewById(R.id.contact_book_review_item_teacher_reply_txt);
            viewHolder.parentReplyTel = (TextView)convertView.findViewById(R.id.contact_book_review_item_teacher_reply_tel);
            viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.delete_student_comm_book_btn);

            viewHolder.parentReply02View = convertView.findViewById(R.id
                                    .contact_book_review_item_parent_reply_02_view);
            viewHolder.parentReply02Tv = (TextView) convertView.findViewById(R.id
                                    .contact_book_review_item_parent_note_txt_02_tv);
            viewHolder.teacherReply02View = convertView.findViewById(R.id
                                    .contact_book_review_item_teacher_reply_02_view);
            viewHolder.teacherReply02Tv = (TextView) convertView.findViewById(R.id
                                    .contact_book_review_item_teacher_reply_txt_02_tv);


            // Only staff rows get a toggle listener, attached once per inflated view. It reads the
            // record from the tag refreshed on each bind, flips its flag and swaps the icon in
            // place without a full refresh.
            if(!mIsParent) {
                viewHolder.checkImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView iv = (ImageView) v;
                        SchoolRecordContactBook schoolRecordContactBook = (SchoolRecordContactBook)v.getTag();
                        schoolRecordContactBook.isChceked = !schoolRecordContactBook.isChceked;
                        iv.setImageResource(schoolRecordContactBook.isChceked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                    }
                });
            }
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        SchoolRecordContactBook data = getItem(position);
        // Tagged on every bind so the delete listener, even on a recycled row, passes the record
        // shown now.
        viewHolder.deleteBtn.setTag(data);

        // Even positions are white and odd positions light grey, so position 3 gets grey; this
        // gives striped rows.
        if(position % 2 == 0) {
            convertView.setBackgroundColor(0xFFFFFFFF);
        } else {
            convertView.setBackgroundColor(0xFFEDEDEF);
        }

        // A review time counts only when it is non-null and greater than zero, so a zero timestamp
        // is treated as not reviewed.
        if(mIsParent) {
            // 老师已审阅优先，其次家长已审阅，否则显示空白图标
            if (null != data.teacherReviewTime && data.teacherReviewTime.getTime() > 0) {
                viewHolder.checkImg.setImageResource(R.drawable.ic_teacher_review);
            } else {
                if (null != data.parentReviewTime && data.parentReviewTime.getTime() > 0) {
                    viewHolder.checkImg.setImageResource(R.drawable.ic_contact_book_filled);
                }else {
                    viewHolder.checkImg.setImageResource(R.drawable.ic_contact_book_empty);
                }
            }
        } else {
            // The icon is re-tagged on every bind because the toggle listener finds its record
            // through this tag.
            viewHolder.checkImg.setImageResource(data.isChceked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
            viewHolder.checkImg.setTag(data);
        }

        if(mIsParent) {
            // Parent rows show student and course, so studentName "S" and courseName "C" give
            // "S(C)".
            viewHolder.nameTxt.setText(String.format("%1$s(%2$s)", data.studentName, data.courseName));
        } else {
            viewHolder.nameTxt.setText(data.studentName);
        }
        // issueTime must be non-null, since SimpleDateFormat.format throws on null.
        viewHolder.dateTxt.setText(sdf.format(data.issueTime));
        // With no parent note, the teacher field shows the teacher note alone and the second field
        // is relabelled to show the class-wide commonNote.
        if(TextUtils.isEmpty(data.getData().parentNote)) {
            viewHolder.teacherNoteTxt.setText(data.getData().teacherNote);
            viewHolder.parentNoteLabel.setText(R.string.contact_book_class_note);
            viewHolder.parentNoteTxt.setText(data.commonNote);
        } else {
            // With a parent note, commonNote and teacherNote are merged into the teacher field,
            // with a newline only when both are non-empty: "A" and "B" give "A\nB", null and "B"
            // give "B", "A" and empty give "A".
            StringBuilder sb = new StringBuilder();
            if(data.commonNote != null) sb.append(data.commonNote);
            if(sb.length() > 0 && !TextUtils.isEmpty(data.getData().teacherNote)) {
                sb.append("\n");
            }
            if(data.getData().teacherNote != null) sb.append(data.getData().teacherNote);
            viewHolder.teacherNoteTxt.setText(sb.toString());
            viewHolder.parentNoteLabel.setText(R.string.contact_book_parent_note);
            viewHolder.parentNoteTxt.setText(data.getData().parentNote);
        }
        // The teacher note's container is hidden when the text came out empty and shown otherwise;
        // both branches are needed because recycled rows keep their previous visibility.
        if(viewHolder.teacherNoteTxt.getText().length() == 0) {
            ((View)viewHolder.teacherNoteTxt.getParent()).setVisibility(View.GONE);
        } else {
            ((View)viewHolder.teacherNoteTxt.getParent()).setVisibility(View.VISIBLE);
        }

        // The teacher's first reply goes into the fields named parentReply*, and the label and
        // text are hidden together when there is no reply.
        if(!TextUtils.isEmpty(data.getData().teacherReply)) {
            viewHolder.parentReplyTxt.setText(data.getData().teacherReply);
            viewHolder.parentReplyLabel.setVisibility(View.VISIBLE);
            viewHolder.parentReplyTxt.setVisibility(View.VISIBLE);
        } else {
            viewHolder.parentReplyLabel.setVisibility(View.GONE);
            viewHolder.parentReplyTxt.setVisibility(View.GONE);
        }

        // The second-round blocks are hidden and their text cleared when empty, so a recycled row
        // keeps nothing from its previous record.
        if(TextUtils.isEmpty(data.getData().parentNote2)) {
            viewHolder.parentReply02View.setVisibility(View.GONE);
            viewHolder.parentReply02Tv.setText("");
        } else {
            viewHolder.parentReply02View.setVisibility(View.VISIBLE);
            viewHolder.parentReply02Tv.setText(data.getData().parentNote2);
        }

        if(TextUtils.isEmpty(data.getData().teacherReply2)) {
            viewHolder.teacherReply02View.setVisibility(View.GONE);
            viewHolder.teacherReply02Tv.setText("");
        } else {
            viewHolder.teacherReply02View.setVisibility(View.VISIBLE);
            viewHolder.teacherReply02Tv.setText(data.getData().teacherReply2);
        }

        // The phone indicator depends only on teacherReplyTel being positive; its text is not set
        // here.
        if(data.getData().teacherReplyTel > 0) {
            viewHolder.parentReplyTel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.parentReplyTel.setVisibility(View.GONE);
        }

        // The listener is set again on each bind while a callback exists. It reads the record from
        // the button tag instead of capturing data.
        viewHolder.deleteBtn.setVisibility(mIsDirector?View.VISIBLE:View.GONE);
        if(mIsDirector && null != mCallback){
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchoolRecordContactBook data = (SchoolRecordContactBook) v.getTag();
                    mCallback.onDeleteBtnClick(data);
                }
            });
        }
        return convertView;
    }

    /**
     * Does not refresh by itself; rows already drawn change only after the next
     * notifyDataSetChanged or setData.
     */
    public void setIsDirector(boolean isDirector) {
        mIsDirector = isDirector;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        ImageView checkImg;
        TextView nameTxt;
        TextView dateTxt;
        TextView teacherNoteTxt;
        TextView parentNoteLabel;
        TextView parentNoteTxt;
        TextView parentReplyLabel;
        TextView parentReplyTxt;
        TextView parentReplyTel;
        Button deleteBtn;

        View parentReply02View;
        TextView parentReply02Tv;
        View teacherReply02View;
        TextView teacherReply02Tv;

    }

    /**
     * Receives the record bound to the row whose delete button was clicked; it is invoked only in
     * director mode with a non-null callback.
     */
    public interface Callback{
        void onDeleteBtnClick(SchoolRecordContactBook data);
    }
}
