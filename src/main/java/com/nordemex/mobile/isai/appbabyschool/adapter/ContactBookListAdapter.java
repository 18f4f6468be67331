/*
 * Binds contact-book records to list rows with a student name, teacher and parent notes, a status
 * icon and a head icon, and optionally a per-row checkbox. The layout and flow match the
 * communication-book list. The teacher and parent notes come from the object returned by each
 * record's getData(), and the shared note is stored in commonNote. Checkboxes and checkAll set
 * isChceked, and getCheckedList gathers the flagged records. Listeners are attached once per
 * inflated view and find their record through tags refreshed on each bind.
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
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordContactBook;

import java.util.ArrayList;
import java.util.List;

public class ContactBookListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * When true, rows show checkboxes that write into isChceked. When false, the checkbox is
     * hidden and disabled records display commonNote.
     */
    private boolean mForMgr;
    /**
     * setData stores the caller's list itself, and getData returns it, so both share one list.
     */
    private List<SchoolRecordContactBook> mData = new ArrayList<SchoolRecordContactBook>();
    public interface Callback {
        void onItemClick(int position, SchoolRecordContactBook data);
    }
    private Callback mCallback;

    public ContactBookListAdapter(Context context, boolean forMgr, Callback callback) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mForMgr = forMgr;
        mCallback = callback;
    }

    /**
     * Returns the flagged records themselves, in adapter order, in a new list.
     */
    public List<SchoolRecordContactBook> getCheckedList() {
        List<SchoolRecordContactBook> list = new ArrayList<SchoolRecordContactBook>();
        for (SchoolRecordContactBook data : mData) {
            if (data.isChceked) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Sets commonNote on every loaded record, without redrawing. The text appears on the next
     * bind.
     */
    public void setCommonNote(String note) {
        if (mData == null) return;
        for (SchoolRecordContactBook data : mData) {
            data.commonNote = note;
        }
    }

    /**
     * Disabled records are left unchanged. For example, 4 records with 1 disabled yields 3 changed
     * flags, then the list redraws.
     */
    public void checkAll(boolean check) {
        if (mData == null) return;
        for (SchoolRecordContactBook data : mData) {
            if (data.disabled) continue;
            data.isChceked = check;
        }
        notifyDataSetChanged();
    }

    public void addData(List<SchoolRecordContactBook> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * null is turned into an empty list, so getCount returns 0.
     */
    public void setData(List<SchoolRecordContactBook> data) {
        if (data == null) {
            mData = new ArrayList<SchoolRecordContactBook>();
        }
        else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public List<SchoolRecordContactBook> getData() {
        return mData;
    }

    /**
     * position is updated on every bind so the row click listener reports the current row.
     */
    class ViewHolder {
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
    public SchoolRecordContactBook getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Listeners are attached only here. Recycled views keep them and read their target from
        // tags.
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
                        // A null tag marks an in-progress bind, so programmatic check changes are
                        // ignored.
                        SchoolRecordContactBook tag = (SchoolRecordContactBook) buttonView.getTag();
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
                        // Uses the position stored at the latest bind to fetch the current record
                        // for the callback.
                        mCallback.onItemClick(tag.position, getItem(tag.position));
                    }
                });
            }
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        SchoolRecordContactBook data = getItem(position);

        holder.position = position;

        // Alternates colors by parity. For example, position 4 gives 4 % 2 = 0, so the row is
        // white.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.WHITE);
        }
        else {
            convertView.setBackgroundColor(0xffededef);
        }

        // Clearing the tag first stops setChecked from writing into the record that this recycled
        // view showed before.
        holder.checkBox.setTag(null);
        holder.checkBox.setChecked(data.isChceked);
        holder.checkBox.setEnabled(!data.disabled);
        holder.checkBox.setTag(data);

        holder.nameTxt.setText(data.studentName);
        // The common note shows only outside manager mode, and only for disabled records.
        if (!mForMgr && data.disabled) {
            holder.classNoteTxt.setText(data.commonNote);
            holder.classNoteTxt.setVisibility(View.VISIBLE);
        }
        else {
            holder.classNoteTxt.setVisibility(View.GONE);
        }

        // Each note block is shown only when its text, read through getData(), is non-empty.
        if (TextUtils.isEmpty(data.getData().teacherNote)) {
            holder.teacherNoteTxt.setVisibility(View.GONE);
        }
        else {
            holder.teacherNoteTxt.setText(data.getData().teacherNote);
            holder.teacherNoteTxt.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(data.getData().parentNote)) {
            holder.parentNoteTxt.setVisibility(View.GONE);
        }
        else {
            holder.parentNoteTxt.setText(data.getData().parentNote);
            holder.parentNoteTxt.setVisibility(View.VISIBLE);
        }
        // An edited record shows the teacher-review icon after a teacher review. Otherwise it
        // shows approved or filled depending on approved > 0. An unedited record shows empty.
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
        // There are only two head states here: highlight after a parent review after the epoch,
        // normal otherwise.
        if (data.parentReviewTime != null && data.parentReviewTime.getTime() > 0L) {
            holder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_shead_highlight));
        }
        else {
            holder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_shead_normal));
        }

        return convertView;
    }
}
