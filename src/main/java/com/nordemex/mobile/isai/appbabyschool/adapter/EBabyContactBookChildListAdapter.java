/*
 * Binds EBabyContactBookChild items to rows inflated from list_item_ebaby_contact_book_child, one
 * row per item. setData replaces the backing list and addData appends to it, and both redraw the
 * list through notifyDataSetChanged. getView reuses each row's ViewHolder from the view tag and
 * fills in the status icon, the student and class names, two message lines with their icons, an
 * unread badge and a month/day date taken from issueTime.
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
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookChild;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EBabyContactBookChildListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Backing list for every row. setData stores the caller's list itself, not a copy, and addData
     * later appends into that same list.
     */
    private List<EBabyContactBookChild> mData;
    private Context mContext;

    public EBabyContactBookChildListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public EBabyContactBookChild getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an id moves with its item whenever setData or addData
        // changes the list.
        return i;
    }

    public void setData(List<EBabyContactBookChild> data) {
        // A null list is replaced by an empty one, so getCount and getItem never work on null.
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder handler;

        // Only a newly inflated row looks up its child views; the holder is kept in the tag so
        // recycled rows skip every findViewById call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_ebaby_contact_book_child, parent, false);
            handler = new ViewHolder();
            convertView.setTag(handler);
            handler.statusIv = (ImageView) convertView.findViewById(R.id.contact_book_status_iv);
            handler.nameTv = (TextView) convertView.findViewById(R.id.contact_book_student_name_tv);
            handler.classNameTv = (TextView) convertView.findViewById(R.id.contact_book_class_name_tv);
            handler.replyMsgIv = (ImageView) convertView.findViewById(R.id.contact_book_reply_msg_iv);
            handler.firstMsgIv = (ImageView) convertView.findViewById(R.id.first_msg_iv);
            handler.firstMsgTv = (TextView) convertView.findViewById(R.id.contact_book_first_msg_tv);
            handler.secondMsgIv = (ImageView) convertView.findViewById(R.id.second_msg_iv);
            handler.secondMsgTv = (TextView) convertView.findViewById(R.id.contact_book_second_msg_tv);
            handler.dateTv = (TextView) convertView.findViewById(R.id.contact_book_date_tv);
            handler.unReadCountTv = (TextView) convertView.findViewById(R.id.ebaby_contact_book_un_read_msg_count_tv);
            handler.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
        } else {
            handler = (ViewHolder) convertView.getTag();
        }

        EBabyContactBookChild item = getItem(position);


        // Only the un-viewed, viewed and teacher-reply statuses set an icon here, and viewed and
        // teacher-reply share the same drawable.
        switch (item.contactStatus_id) {
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_UN_VIEWED:
                handler.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_un_view);
                break;
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_VIEWED:
            case EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_TEACHER_REPLY:
                handler.statusIv.setImageResource(R.drawable.ic_ebaby_contact_book_status_view);
                break;
        }

        handler.nameTv.setText(item.student_nm);
        handler.classNameTv.setText(item.schoolCourse_nm);
        // The reply marker needs both conditions: the status must be teacher-reply and secondMsg
        // must be non-empty.
        handler.replyMsgIv.setVisibility(item.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_TEACHER_REPLY && !TextUtils.isEmpty(item.secondMsg) ? View.VISIBLE : View.GONE);
        // Each message icon is hidden when its text is null or empty, so an empty line shows no
        // icon.
        handler.firstMsgIv.setVisibility(TextUtils.isEmpty(item.firstMsg) ? View.GONE : View.VISIBLE);
        handler.firstMsgTv.setText(item.firstMsg);
        handler.secondMsgIv.setVisibility(TextUtils.isEmpty(item.secondMsg) ? View.GONE : View.VISIBLE);
        handler.secondMsgTv.setText(item.secondMsg);
        // The badge is hidden at zero or below, but its text is still set, so a count of 0 writes
        // "0" into a hidden view.
        handler.unReadCountTv.setVisibility(item.bubbleCount > 0 ? View.VISIBLE : View.GONE);
        handler.unReadCountTv.setText(String.valueOf(item.bubbleCount));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.issueTime);
        // Calendar months start at 0, hence the +1: an issueTime of 5 March gives MONTH 2 and
        // DAY_OF_MONTH 5, which renders as "3/5".
        handler.dateTv.setText((calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH));

        return convertView;
    }

    static class ViewHolder {
        ImageView statusIv;
        TextView nameTv;
        TextView classNameTv;
        ImageView replyMsgIv;
        ImageView firstMsgIv;
        TextView firstMsgTv;
        ImageView secondMsgIv;
        TextView secondMsgTv;
        TextView dateTv;
        TextView unReadCountTv;
        ImageView arrowIv;
    }

    public void addData(List<EBabyContactBookChild> data) {
        // Appends in place and redraws. After setData this list is the one the caller passed in.
        mData.addAll(data);
        this.notifyDataSetChanged();
    }
}
