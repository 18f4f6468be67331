/*
 * Binds contact-book parent-matter records to list rows, in one of two display modes fixed at
 * construction by the forParent flag. Each row is inflated once, and its child views are cached in
 * a ViewHolder stored as the row's tag. When a row is recycled, getView skips the lookups and
 * overwrites the fields from the item at the new position. setData replaces the backing list and
 * addData appends to it; both call notifyDataSetChanged so the list redraws.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EBabyParentMattersListAdapter extends BaseAdapter {

    /**
     * A single static formatter shared by every instance: month without a leading zero and a
     * two-digit day, so March 5 prints as "3/05".
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("M/dd", Locale.TAIWAN);
    private final LayoutInflater mInflater;
    private List<EBabyContactBookParentMatter> mData;
    private Context mContext;
    /**
     * Chooses which branch of getView runs; because it is final, every row of one adapter is drawn
     * in the same mode.
     */
    private final boolean mForParent;

    public EBabyParentMattersListAdapter(Context context, boolean forParent) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
        mForParent = forParent;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public EBabyContactBookParentMatter getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is built.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_ebaby_parent_matters_log, parent, false);
            holder = new ViewHolder();
            // The tag is set before the lookups, but the holder fields are filled through the same
            // reference, so the order has no effect.
            convertView.setTag(holder);
            holder.dateTv = (TextView) convertView.findViewById(R.id.parent_matters_date_tv);
            holder.studentNameTv = (TextView) convertView.findViewById(R.id.student_name_tv);
            holder.unReadMsgIv = (ImageView) convertView.findViewById(R.id.un_read_msg_iv);
            holder.classNameTv = (TextView) convertView.findViewById(R.id.class_name_tv);
            holder.parentNoteTv = (TextView) convertView.findViewById(R.id.parent_note_tv);
            holder.teacherNoteTv = (TextView) convertView.findViewById(R.id.teacher_note_tv);
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EBabyContactBookParentMatter log = getItem(position);
        // Parent mode shows the date and class name, and shows the unread marker when a teacher
        // message exists.
        if (mForParent) {
            holder.dateTv.setText(sdf.format(log.issueDate));
            holder.studentNameTv.setText(log.student_nm);
            holder.unReadMsgIv.setVisibility(TextUtils.isEmpty(log.teacherMsg) ? View.GONE : View.VISIBLE);
            holder.classNameTv.setVisibility(View.VISIBLE);
            holder.classNameTv.setText(log.schoolCourse_nm);
            // An empty message gives blank text; otherwise the label prefix is joined to the
            // message as a CharSequence.
            holder.parentNoteTv.setText(TextUtils.isEmpty(log.parentMsg) ? "" : TextUtils.concat("家長:", log.parentMsg));
            holder.teacherNoteTv.setText(TextUtils.isEmpty(log.teacherMsg) ? "" : TextUtils.concat("老師:", log.teacherMsg));
            holder.arrowIv.setVisibility(View.GONE);
        } else {
            holder.dateTv.setVisibility(View.GONE);
            holder.studentNameTv.setText(log.student_nm);
            holder.unReadMsgIv.setVisibility(TextUtils.isEmpty(log.parentMsg) ? View.GONE : View.VISIBLE);
            holder.classNameTv.setVisibility(View.GONE);
            holder.classNameTv.setText("");
            // The parent note is hidden only when there is no positive matter_id and no parent
            // message; with matter_id 12 and an empty parentMsg, the bare label prefix from the
            // next line is still shown.
            holder.parentNoteTv.setVisibility(log.matter_id <= 0 && TextUtils.isEmpty(log.parentMsg) ? View.GONE : View.VISIBLE);
            holder.parentNoteTv.setText(TextUtils.isEmpty(log.parentMsg) ? "家長:" : TextUtils.concat("家長:", log.parentMsg));
            holder.teacherNoteTv.setVisibility(TextUtils.isEmpty(log.teacherMsg) ? View.GONE : View.VISIBLE);
            holder.teacherNoteTv.setText(TextUtils.isEmpty(log.teacherMsg) ? "" : TextUtils.concat("老師:", log.teacherMsg));
            // The arrow appears only for a positive matter_id, the same test that keeps the parent
            // note visible above.
            holder.arrowIv.setVisibility(log.matter_id > 0 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and turns null into a new empty
     * list so getCount returns 0.
     */
    public void setData(List<EBabyContactBookParentMatter> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list, which may be the caller's own list from setData; a null
     * argument makes addAll throw.
     */
    public void addData(List<EBabyContactBookParentMatter> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so getView does not call findViewById on every bind.
     */
    static class ViewHolder {
        TextView dateTv;
        TextView studentNameTv;
        TextView classNameTv;
        TextView teacherNoteTv;
        TextView parentNoteTv;
        ImageView unReadMsgIv;
        ImageView arrowIv;
    }
}
