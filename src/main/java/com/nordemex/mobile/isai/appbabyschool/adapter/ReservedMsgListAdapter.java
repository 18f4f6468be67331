/*
 * Lists MsgSubject items as review rows: MsgViewHelper lays out the shared message parts, and this
 * adapter then sets the scheduled time, a coloured status line, a status icon and an optional
 * sticker. setData or addData supply the items, and getCheckedMsgIdList collects the ids of items
 * whose isChecked flag is set. Within getView the helper runs first, and the content line limits
 * and status views are set after it, so those are the values the row ends with.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReservedMsgListAdapter extends BaseAdapter {
    private List<MsgSubject> mData = new ArrayList<>();
    private MsgViewHelper mMsgViewHelper;
    private LayoutInflater mInflater;
    private Context mContext;

    public ReservedMsgListAdapter(Context context) {
        super();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mMsgViewHelper = new MsgViewHelper(context, false);
    }

    public ArrayList<Integer> getCheckedMsgIdList() {
        ArrayList<Integer> checkedList = new ArrayList<>();
        // Only items with isChecked set add their msgId, in list order; the result is a fresh
        // list, empty when none is checked.
        for (MsgSubject subject : mData) {
            if (subject.isChecked) {
                checkedList.add(subject.msgId);
            }
        }
        return checkedList;
    }


    public void addData(List<MsgSubject> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Null becomes an empty list; a non-null list is kept by reference, so a later addData appends
     * to the caller's own list.
     */
    public void setData(List<MsgSubject> data) {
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
    public MsgSubject getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Glide and the helper get the parent's context, while colours below are read through the
        // constructor context.
        Context context = parent.getContext();
        final MsgSubject msgSubject = getItem(position);
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_review_msg, parent, false);
            vh = new ViewHolder();
            convertView.setTag(vh);

            vh.checkIv = (ImageView) convertView.findViewById(R.id.msg_review_check_iv);
            vh.subjectIssueDate = (TextView) convertView.findViewById(R.id.msg_subject_issue_date_tv);
            vh.childrenName = (TextView) convertView.findViewById(R.id.msg_subject_children_name_tv);

            vh.msgSticker = (ImageView) convertView.findViewById(R.id.msg_subject_sticker_niv);

            vh.coverView = convertView.findViewById(R.id.cover_view);

            // These two views are hidden only when a row is first inflated; recycled rows are not
            // hidden again here.
            convertView.findViewById(R.id.msg_subject_delete_btn).setVisibility(View.GONE);
            convertView.findViewById(R.id.msg_subject_publishto_ll).setVisibility(View.GONE);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Runs before the settings below, so any content or status values it sets are overwritten
        // by them.
        mMsgViewHelper.layoutMsgSubject(context, convertView, msgSubject, true, false);

        TextView tvContent = (TextView) convertView.findViewById(R.id.msg_subject_content_tv);
        // Lets the message content wrap over many lines instead of a single one.
        tvContent.setSingleLine(false);
        tvContent.setMaxLines(1000);

        // Reset on each bind and shown again only for expired items, so a recycled row never keeps
        // an old cover.
        vh.coverView.setVisibility(View.GONE);

        // Scheduled items take one of three states: approved (blue), reserve time already passed
        // (red, expired, cover shown) or still waiting (gray). An unapproved item scheduled an
        // hour ago makes compareTo return a positive value, so it shows as expired.
        if (msgSubject.isReserved == 1) {
            vh.subjectIssueDate.setVisibility(View.VISIBLE);
            vh.subjectIssueDate.setText(Tool.formatIssueTime(msgSubject.reserveTime));
            vh.subjectIssueDate.setTextColor(mContext.getResources().getColor(R.color.special_text_color));

            vh.childrenName.setVisibility(View.VISIBLE);

            if (msgSubject.approved == 1) {
                vh.childrenName.setTextColor(Color.BLUE);
                // A positive approver id picks the approved text, otherwise the reserved text;
                // both stay blue.
                if (msgSubject.approveUserId > 0) {
                    vh.childrenName.setText(R.string.approved_fragment_reserved_msg_msg);
                } else {
                    vh.childrenName.setText(R.string.reserved_fragment_reserved_msg_msg);
                }
                vh.checkIv.setImageResource(R.drawable.ic_roll_call_status_arrived);
            } else if (new Date().compareTo(msgSubject.reserveTime) > 0) {
                vh.childrenName.setTextColor(Color.RED);
                vh.childrenName.setText(R.string.expired_fragment_reserved_msg_msg);
                vh.checkIv.setImageResource(R.drawable.ic_roll_call_status_no_show);
                vh.coverView.setVisibility(View.VISIBLE);
            } else {
                vh.childrenName.setTextColor(Color.GRAY);
                vh.childrenName.setText(R.string.wait_approve_fragment_reserved_msg_msg);
                vh.checkIv.setImageResource(R.drawable.ic_roll_call_status_personal);
            }
        } else {
            // Unscheduled items hide the date with INVISIBLE, which keeps its space, clear its
            // text, and always show the gray waiting text.
            vh.subjectIssueDate.setVisibility(View.INVISIBLE);
            vh.subjectIssueDate.setText("");

            vh.childrenName.setVisibility(View.VISIBLE);
            vh.childrenName.setTextColor(Color.GRAY);
            vh.childrenName.setText(R.string.wait_approve_fragment_reserved_msg_msg);

            vh.checkIv.setImageResource(R.drawable.ic_contact_book_filled);
        }

        // A null or empty emojiPic hides the sticker; otherwise Glide loads the ApiHelper image
        // URL resized to 100 by 100 pixels.
        if (TextUtils.isEmpty(msgSubject.emojiPic)) {
            vh.msgSticker.setVisibility(View.GONE);
        } else {
            vh.msgSticker.setVisibility(View.VISIBLE);
            Glide.with(context).load(ApiHelper.getImgUrl(msgSubject.emojiPic)).override(100, 100).into(vh.msgSticker);
        }

        return convertView;
    }

    class ViewHolder {
        TextView subjectIssueDate;
        ImageView checkIv;
        TextView childrenName;
        ImageView msgSticker;
        View coverView;
    }
}
