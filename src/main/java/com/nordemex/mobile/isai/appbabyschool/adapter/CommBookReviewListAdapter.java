/*
 * Fills review rows for communication-book records, in either a parent mode or a staff mode chosen
 * at construction. In parent mode, the row's image is a status icon and the name carries the
 * course. In staff mode, the image is a tap-to-toggle check mark that flips the record's
 * isChceked. getCheckedList turns the flagged records into a list of schoolRecordId values. A
 * delete button appears only after setIsDirector(true), and it reports its record through the
 * callback. Each bind reads the record's notes, replies and review times, decides which text
 * blocks to show, and hides the others.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommBookReviewListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;

    /**
     * One formatter is reused for every row and prints month and day only. For example, an
     * issueTime on March 5 prints as "03/05".
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());

    private List<SchoolRecordCommBook> mData = new ArrayList<SchoolRecordCommBook>();
    /**
     * Fixed at construction. It selects between the status icon with the "name(course)" title
     * (true) and the toggle check image with the plain name (false).
     */
    private final boolean mIsParent;
    public interface Callback {
        void onDeleteBtnClick(SchoolRecordCommBook data);
    }
    private final Callback mCallback;

    /**
     * Starts false. It is read inside getView, so a change shows only on rows bound after it.
     */
    private boolean mIsDirector;

    public CommBookReviewListAdapter(Context context, boolean isParent, final Callback callback) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mIsParent = isParent;
        mCallback = callback;
    }

    /**
     * Appends to whatever list mData currently is. After setData, that is the caller's list.
     */
    public void addData(List<SchoolRecordCommBook> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<SchoolRecordCommBook> data) {
        if (data == null) {
            mData = new ArrayList<SchoolRecordCommBook>();
        }
        else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public List<SchoolRecordCommBook> getData() {
        return mData;
    }

    /**
     * Unlike getCheckedList's filter, this marks every record, with no disabled check, then
     * redraws.
     */
    public void checkAll(boolean check) {
        for (SchoolRecordCommBook data : mData) {
            data.isChceked = check;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the schoolRecordId of each flagged record, in adapter order. It is empty when
     * nothing is checked.
     */
    public List<Long> getCheckedList() {
        List<Long> list = new ArrayList<Long>();
        for (SchoolRecordCommBook data : mData) {
            if (data.isChceked) {
                list.add(data.schoolRecordId);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolRecordCommBook getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The parentReply* fields are bound to the teacher-reply views and display teacherReply and
     * the telephone-reply marker.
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
        //Additional review
        View parentReply02View;
        TextView parentReply02Tv;
        View teacherReply02View;
        TextView teacherReply02Tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_contact_book_review, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.contact_book_review_item_check_img);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.contact_book_review_item_name_txt);
            holder.dateTxt = (TextView) convertView.findViewById(R.id.contact_book_review_item_date_txt);
            holder.teacherNoteTxt = (TextView) convertView.findViewById(R.id.contact_book_review_item_teacher_note_txt);
            holder.parentNoteLabel = (TextView) convertView.findViewById(R.id.contact_book_review_item_parent_note_label);
            holder.parentNoteTxt = (TextView) convertView.findViewById(R.id.contact_book_review_item_parent_note_txt);
            holder.parentReplyLabel = (TextView) convertView.findViewById(R.id.contact_book_review_item_teacher_reply_label);
            holder.parentReplyTxt = (TextView) convertView.findViewById(R.id.contact_book_review_item_teacher_reply_txt);
            holder.parentReplyTel = (TextView) convertView.findViewById(R.id.contact_book_review_item_teacher_reply_tel);
            holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_student_comm_book_btn);
            holder.parentReply02View=convertView.findViewById(R.id.contact_book_review_item_parent_reply_02_view);
            holder.parentReply02Tv=(TextView)convertView.findViewById(R.id.contact_book_review_item_parent_note_txt_02_tv);
            holder.teacherReply02View=convertView.findViewById(R.id.contact_book_review_item_teacher_reply_02_view);
            holder.teacherReply02Tv=(TextView)convertView.findViewById(R.id.contact_book_review_item_teacher_reply_txt_02_tv);
            // Only staff mode makes the image clickable. The listener is attached once per
            // inflated view and takes the record from the image's tag.
            if (!mIsParent) {

                holder.checkImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView image = (ImageView) v;
                        // The tag is refreshed on each staff-mode bind, so a recycled view toggles
                        // the record it currently shows.
                        SchoolRecordCommBook data = (SchoolRecordCommBook) v.getTag();
                        data.isChceked = !data.isChceked;
                        // Flips the flag and swaps the drawable on the spot, without redrawing the
                        // whole list.
                        image.setImageResource(data.isChceked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                    }
                });
            }
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        SchoolRecordCommBook data = getItem(position);
        // Set on every bind, so the delete listener hands over the record this row currently
        // shows.
        holder.deleteBtn.setTag(data);
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.WHITE);
        }
        else {
            convertView.setBackgroundColor(0xffededef);
        }
        // Parent-mode status: a teacher review after the epoch wins. Otherwise a parent review
        // gives the filled icon. With neither, the icon is empty.
        if (mIsParent) {
            if (data.teacherReviewTime != null && data.teacherReviewTime.getTime() > 0L) {
                holder.checkImg.setImageResource(R.drawable.ic_teacher_review);
            }
            else if (data.parentReviewTime != null && data.parentReviewTime.getTime() > 0L) {
                holder.checkImg.setImageResource(R.drawable.ic_contact_book_filled);
            }
            else {
                holder.checkImg.setImageResource(R.drawable.ic_contact_book_empty);
            }
        }
        else {
            holder.checkImg.setImageResource(data.isChceked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
            holder.checkImg.setTag(data);
        }
        if (mIsParent) {
            // For example, studentName "A" and courseName "B" render as "A(B)".
            holder.nameTxt.setText(String.format("%1$s(%2$s)", data.studentName, data.courseName));
        }
        else {
            holder.nameTxt.setText(data.studentName);
        }
        holder.dateTxt.setText(sdf.format(data.issueTime));
        // With no parent note, the top block shows the teacher note and the lower block shows the
        // class note under the class-note label. With a parent note, the top block merges the
        // class and teacher notes and the lower block shows the parent note.
        if (TextUtils.isEmpty(data.parentNote)) {
            holder.teacherNoteTxt.setText(data.teacherNote);
            holder.parentNoteLabel.setText(R.string.contact_book_class_note);
            holder.parentNoteTxt.setText(data.classNote);
        }
        else {
            // Joins the two notes with a newline only when both are non-empty. For example, "A"
            // and "B" give "A\nB", while an empty class note and "B" give just "B".
            StringBuilder builder = new StringBuilder(data.classNote);
            if (!TextUtils.isEmpty(data.teacherNote)) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(data.teacherNote);
            }
            holder.teacherNoteTxt.setText(builder.toString());
            holder.parentNoteLabel.setText(R.string.contact_book_parent_note);
            holder.parentNoteTxt.setText(data.parentNote);
        }
        // Reads back the text just set, covering both branches, and hides the whole container of
        // the top block when that text is empty.
        if (holder.teacherNoteTxt.getText().length() == 0) {
            ((View) holder.teacherNoteTxt.getParent()).setVisibility(View.GONE);
            }
        else {
            ((View) holder.teacherNoteTxt.getParent()).setVisibility(View.VISIBLE);
        }
        // The teacher's reply label and text are shown or hidden together.
        if (!TextUtils.isEmpty(data.teacherReply)) {
            holder.parentReplyTxt.setText(data.teacherReply);
            holder.parentReplyLabel.setVisibility(View.VISIBLE);
            holder.parentReplyTxt.setVisibility(View.VISIBLE);
        }
        else {
            holder.parentReplyLabel.setVisibility(View.GONE);
            holder.parentReplyTxt.setVisibility(View.GONE);
        }

        // The text is cleared as well as hidden, so a recycled row keeps nothing from its previous
        // record.
        if(TextUtils.isEmpty(data.parentNote2)){
            holder.parentReply02View.setVisibility(View.GONE);
            holder.parentReply02Tv.setText("");
        }else{
            holder.parentReply02View.setVisibility(View.VISIBLE);
            holder.parentReply02Tv.setText(data.parentNote2);
        }

        if(TextUtils.isEmpty(data.teacherReply2)){
            holder.teacherReply02View.setVisibility(View.GONE);
            holder.teacherReply02Tv.setText("");
        }else{
            holder.teacherReply02View.setVisibility(View.VISIBLE);
            holder.teacherReply02Tv.setText(data.teacherReply2);
        }

        // Any positive teacherTelReply shows the telephone-reply marker. Zero or a negative value
        // hides it.
        if (data.teacherTelReply > 0) {
            holder.parentReplyTel.setVisibility(View.VISIBLE);
        }
        else {
            holder.parentReplyTel.setVisibility(View.GONE);
        }

        // The button's visibility follows mIsDirector on every bind.
        holder.deleteBtn.setVisibility(mIsDirector ? View.VISIBLE : View.GONE);
        if (mIsDirector && mCallback != null) {
            // The listener is set again on each director bind and reads the record from the
            // button's tag, not from this bind's local variable.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchoolRecordCommBook data = (SchoolRecordCommBook) v.getTag();
                    mCallback.onDeleteBtnClick(data);
                }
            });
        }

        return convertView;
    }

    /**
     * Affects only rows bound afterward. Call notifyDataSetChanged, or set new data, to apply it
     * to rows already shown.
     */
    public void setIsDirector(boolean isDirector) {
        mIsDirector = isDirector;
    }
}
