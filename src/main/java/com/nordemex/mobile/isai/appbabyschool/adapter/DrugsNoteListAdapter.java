/*
 * Binds a list of medicine notes with alternating row colors. Each row has a status icon chosen by
 * whether a teacher id is set, the student name, the note date with its weekday, and a teacher
 * sign line. The line shows the teacher's name and check time, or a not-filled text. setData
 * replaces the backing list, turning null into an empty list, while addData appends and getData
 * returns that same list.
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
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DrugsNoteListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<DrugsNote> mData;
    /**
     * Formats the note date with the full weekday name in parentheses, and the teacher's check
     * time as hours and minutes, both in the default locale.
     */
    private SimpleDateFormat drugsDateSdf = new SimpleDateFormat("yyyy/MM/dd (EEEEE)");
    private SimpleDateFormat teacherTimeSdf = new SimpleDateFormat("HH:mm");

    public DrugsNoteListAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to whatever list is current, which after setData is the caller's own list object.
     */
    public void addData(List<DrugsNote> _list) {
        mData.addAll(_list);
        notifyDataSetChanged();
    }

    public void setData(List<DrugsNote> _list) {
        // Null becomes a fresh empty list, so getCount returns 0 instead of failing.
        if (_list == null) {
            mData = new ArrayList<>();
        } else {
            mData = _list;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made through it show on the next rebind.
     */
    public List<DrugsNote> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public DrugsNote getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_parent_drugs_note, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.statusImgIv = (ImageView) convertView.findViewById(R.id.parent_drugs_note_item_status_iv);

            holder.studentNameTv = (TextView) convertView.findViewById(R.id.parent_drugs_note_item_student_name_tv);
            holder.drugsDateTv = (TextView) convertView.findViewById(R.id.parent_drugs_note_item_drugs_date_tv);
            holder.teacherSignTv = (TextView) convertView.findViewById(R.id.parent_drugs_note_item_teacher_sign_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even rows are white and odd rows use msg_read_status_item_bg. The color is set on every
        // bind because rows are recycled.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        DrugsNote item = getItem(position);

        // A teacherId above zero picks the _c icon; zero or below picks the _u icon.
        holder.statusImgIv.setImageResource(item.teacherId > 0 ? R.drawable.ic_drugs_note_status_c :
                R.drawable.ic_drugs_note_status_u);

        holder.studentNameTv.setText(item.studentName);
        holder.drugsDateTv.setText(mContext.getString(R.string.drugs_note_date_format,
                drugsDateSdf.format(item.noteDate)));
        // Checked notes fill the sign format with the teacher name and the HH:mm check time.
        // Unchecked notes use the same format with an empty name and the not-filled text.
        if (item.isTeacherChecked) {
            holder.teacherSignTv.setText(mContext.getString(R.string.drugs_note_teacher_sign_format,
                            item.teacherName, teacherTimeSdf.format(item.teacherCheckTime)));
        } else {
            holder.teacherSignTv.setText(mContext.getString(R.string.drugs_note_teacher_sign_format, "",
                    mContext.getString(R.string.drugs_note_teacher_not_fill)));
        }

        return convertView;
    }

    /**
     * Caches one row's views in the row's tag.
     */
    class ViewHolder {
        ImageView statusImgIv;
        TextView studentNameTv, drugsDateTv, teacherSignTv;
    }
}
