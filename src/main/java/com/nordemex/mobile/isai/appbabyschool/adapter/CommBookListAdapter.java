/*
 * Binds communication-book records to list rows that show a student's name, notes, a status icon
 * and a head icon, with an optional per-row checkbox. Callers fill the adapter with setData or
 * addData. Bulk setters then write one value into every loaded record: a class note, shared data
 * or attachment references. checkAll and the row checkboxes both set each record's isChceked flag,
 * and getCheckedList collects the flagged records. Row listeners are attached once, when a row
 * view is inflated. Because rows are recycled, the listeners read the current record from view
 * tags that getView refreshes on each bind.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;

import java.util.ArrayList;
import java.util.List;

public class CommBookListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Fixed at construction. When true, each row shows a checkbox that writes into the record's
     * isChceked. When false, the checkbox is hidden and disabled records show their class note
     * instead.
     */
    private boolean mForMgr;
    /**
     * Starts empty. setData replaces it with the caller's own list rather than a copy, and getData
     * returns this same list, so both sides see the same changes.
     */
    private List<SchoolRecordCommBook> mData = new ArrayList<SchoolRecordCommBook>();
    /**
     * Receives the tapped row's position and record. A row click listener is installed only when a
     * callback was passed to the constructor.
     */
    public interface Callback {
        void onItemClick(int position, SchoolRecordCommBook data);
    }
    private Callback mCallback;

    public CommBookListAdapter(Context context, boolean forMgr, Callback callback) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mForMgr = forMgr;
        mCallback = callback;
    }

    /**
     * Builds a new list holding the flagged records themselves, in adapter order. Editing them
     * edits the adapter's data.
     */
    public List<SchoolRecordCommBook> getCheckedList() {
        List<SchoolRecordCommBook> list = new ArrayList<SchoolRecordCommBook>();
        for (SchoolRecordCommBook data : mData) {
            if (data.isChceked) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Writes the same classNote into every loaded record, whether checked or not. Nothing is
     * redrawn here, so the note appears on the next bind.
     */
    public void setCommonNote(String note) {
        if (mData == null) return;
        for (SchoolRecordCommBook data : mData) {
            data.classNote = note;
        }

    }

    /**
     * Hands the shared value to each record's own setCommonData, once per record.
     */
    public void setCommonData(SchoolRecordCommBook.CommBookValue data) {
        if (mData == null) return;
        for (SchoolRecordCommBook item : mData) {
            item.setCommonData(data);
        }
    }

    /**
     * Assigns the given record's file list, video and audio references to every record. All
     * records then point at the same list object, so a later change to it shows up in each record.
     */
    public void setCommonFile(SchoolRecordCommBook data) {
        if (mData == null) return;
        for (SchoolRecordCommBook item : mData) {
            item.commFileList = data.commFileList;
            item.commonVideo = data.commonVideo;
            item.commonAudio = data.commonAudio;
        }
    }

    /**
     * Disabled records keep their flag. For example, with 5 records of which 2 are disabled,
     * checkAll(true) marks only 3, then redraws.
     */
    public void checkAll(boolean check) {
        if (mData == null) return;
        for (SchoolRecordCommBook data : mData) {
            if (data.disabled) continue;
            data.isChceked = check;
        }
        notifyDataSetChanged();
    }

    public void addData(List<SchoolRecordCommBook> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A null argument becomes an empty list, so getCount returns 0 instead of failing.
     */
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
     * position is rewritten on every bind, so the row click listener always reports the row the
     * view currently shows.
     */
    static class ViewHolder {
        CheckBox checkBox;
        ImageView headImg;
        TextView nameTxt;
        TextView classNoteTxt;
        TextView teacherNoteTxt;
        TextView parentNoteTxt;
        ImageView statusImg;
        int position;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh view gets its listeners. A recycled view keeps the listeners from its first
        // inflation, and they take their data from tags, not from a captured position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_contact_book, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_book_item_cb);
            holder.headImg = (ImageView) convertView.findViewById(R.id.contact_book_item_head_img);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.contact_book_item_name_txt);
            holder.classNoteTxt = (TextView) convertView.findViewById(R.id.contact_book_item_class_note_txt);
            holder.teacherNoteTxt = (TextView) convertView.findViewById(R.id.contact_book_item_teacher_note_txt);
            holder.parentNoteTxt = (TextView) convertView.findViewById(R.id.contact_book_item_parent_note_txt);
            holder.statusImg = (ImageView) convertView.findViewById(R.id.contact_book_item_status_img);
            if (mForMgr) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The tag is null only while getView is rebinding the checkbox. Returning
                        // then keeps the programmatic setChecked from touching any record.
                        SchoolRecordCommBook tag = (SchoolRecordCommBook) buttonView.getTag();
                        if (tag == null) return;
                        tag.isChceked = isChecked;
                    }
                });
            }
            else {
                holder.checkBox.setVisibility(View.GONE);
            }
            if (mCallback != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder tag = (ViewHolder) v.getTag();
                        if (tag == null) return;
                        // Looks up the record again by the stored position, so the callback gets
                        // the row's current record after recycling.
                        mCallback.onItemClick(tag.position, getItem(tag.position));
                    }
                });
            }
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        SchoolRecordCommBook data = getItem(position);

        holder.position = position;

        // Even positions are white, odd ones use the other fixed color. For example, position 3
        // gives 3 % 2 = 1, so the row gets the second color.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.WHITE);
        }
        else {
            convertView.setBackgroundColor(0xffededef);
        }

        // The tag is cleared before setChecked. Otherwise the listener would copy this record's
        // state into the record previously shown in this recycled view. The tag is set again only
        // after the state is applied.
        holder.checkBox.setTag(null);
        holder.checkBox.setChecked(data.isChceked);
        holder.checkBox.setEnabled(!data.disabled);
        holder.checkBox.setTag(data);

        holder.nameTxt.setText(data.studentName);
        // The class note shows only in non-manager mode, and only for disabled records.
        if (!mForMgr && data.disabled) {
            holder.classNoteTxt.setText(data.classNote);
            holder.classNoteTxt.setVisibility(View.VISIBLE);
        }
        else {
            holder.classNoteTxt.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(data.teacherNote)) {
            holder.teacherNoteTxt.setVisibility(View.GONE);
        }
        else {
            holder.teacherNoteTxt.setText(data.teacherNote);
            holder.teacherNoteTxt.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(data.parentNote)) {
            holder.parentNoteTxt.setVisibility(View.GONE);
        }
        else {
            holder.parentNoteTxt.setText(data.parentNote);
            holder.parentNoteTxt.setVisibility(View.VISIBLE);
        }
        // An edited record shows the teacher-review icon if teacherReviewTime is after the epoch.
        // Otherwise it shows approved when approved > 0, and filled when not. An unedited record
        // shows empty.
        if (data.isEdited()) {
            if (data.teacherReviewTime != null && data.teacherReviewTime.getTime() > 0L) {
                holder.statusImg.setImageResource(R.drawable.ic_teacher_review);
            }
            else {
                holder.statusImg.setImageResource(data.approved > 0 ?
                    R.drawable.ic_contact_book_approved : R.drawable.ic_contact_book_filled);
            }
        }
        else {
            holder.statusImg.setImageResource(R.drawable.ic_contact_book_empty);
        }
        // A parent review after the epoch picks the annex head icon when parentReplyMsg is
        // non-empty, and the highlight icon when it is not. With no review, the normal icon is
        // shown.
        if (data.parentReviewTime != null && data.parentReviewTime.getTime() > 0L) {
            if (data.parentReplyMsg != null && data.parentReplyMsg.length() > 0) {
                holder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_shead_annex));
            }
            else {
                holder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_shead_highlight));
            }
        }
        else {
            holder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_shead_normal));
        }

        return convertView;
    }
}
