/*
 * Lists school message subjects, each row showing the subject followed by at most its first three
 * replies. getView lets MsgViewHelper fill the subject part, then clears the reply container and
 * rebuilds it from freshly inflated reply views on every bind. The user level given at
 * construction decides whether the helper is asked to show subject buttons: only levels above
 * LEVEL_PARENT get them.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReplyItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

public class SchoolMsgListAdapter extends BaseAdapter {
    final private LayoutInflater mInflater;
    final private MsgViewHelper mMsgViewHelper;

    private List<MsgSubject> mData = new ArrayList<>();
    private int mUserLevel;


    public SchoolMsgListAdapter(Context context, int userLevel) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMsgViewHelper = new MsgViewHelper(context, true);
        mUserLevel = userLevel;
    }


    /**
     * Appends in place to whatever list mData currently refers to, which after setData is the
     * caller's own list.
     */
    public void addData(List<MsgSubject> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference; null becomes an empty list so getCount never sees null.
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
        final Context context = parent.getContext();

        final MsgSubject item = getItem(position);

        // No ViewHolder is used here, so the pinned mark and reply container are looked up again
        // on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_school_msg, parent, false);
        }

        final View pinnedMsgMarkView = convertView.findViewById(R.id.msg_subject_topping_mark_tv);
        // Only isTop equal to 1 shows the pinned mark; any other value hides it, which also resets
        // recycled rows.
        pinnedMsgMarkView.setVisibility(item.isTop == 1 ? View.VISIBLE : View.GONE);

        final LinearLayout msgReplyItemContainer = (LinearLayout) convertView.findViewById(R.id.school_msg_list_item_ll);

        final boolean showBtns;
        showBtns = mUserLevel > User.LEVEL_PARENT;
        //首先填充主题
        mMsgViewHelper.layoutMsgSubject(context, convertView, item, showBtns, false);

        // The row may be recycled, so earlier replies must be cleared first; without this, replies
        // from previously shown items would pile up below the current one.
        msgReplyItemContainer.removeAllViews();
        //填充主题下的回复子项
        final List<MsgReplyItem> replyItemList = item.replyItemList;
        if (null != replyItemList && replyItemList.size() > 0) {
            for (int i = 0; i < replyItemList.size(); i++) {
                // Stops at index 3, so at most three replies are shown: five replies give views
                // for indices 0, 1 and 2. A null or empty list leaves the container empty.
                if (i == 3) {//limit number of replies shown
                    break;
                }

                MsgReplyItem replyItem = replyItemList.get(i);
                // Inflated against the container to get its layout params but not attached, then
                // added explicitly on the next lines.
                View itemView = mInflater.inflate(R.layout.inc_msg_reply_item, msgReplyItemContainer, false);
                mMsgViewHelper.layoutMsgReply(context, itemView, replyItem, true);
                msgReplyItemContainer.addView(itemView);
            }
        }

        return convertView;
    }


}
