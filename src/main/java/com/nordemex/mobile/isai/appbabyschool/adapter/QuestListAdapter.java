/*
 * Feeds a ListView with one row per Quest, showing its name, its start-to-end date range and a
 * voting status judged against the current time. setData replaces the list and addData extends it,
 * and each one notifies the view so that getCount, getItem and getView read the new contents.
 * getView reuses inflated rows through a ViewHolder kept in the row's tag, then sets every field
 * again, so nothing from the row's previous item stays visible.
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
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestListAdapter extends BaseAdapter{

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Starts empty, so getCount returns 0 before any data arrives; setData(null) puts the adapter
     * back in this empty state.
     */
    private List<Quest> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    class ViewHolder {
        ImageView statusImgIv;
        TextView titleTv;
        TextView dateTv;
        TextView statusTv;
    }

    public QuestListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<Quest> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later addData appends to that same
     * list.
     */
    public void setData(List<Quest> data) {
        if (data == null) {
            mData = new ArrayList<>();
        }
        else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Quest getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        Quest item = getItem(position);

        ViewHolder vh;

        // Only a newly inflated row looks up its child views; a recycled row gets them back from
        // the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_quest, parent, false);
            vh = new ViewHolder();
            convertView.setTag(vh);
            vh.statusImgIv = (ImageView) convertView.findViewById(R.id.quest_item_status_img);
            vh.titleTv = (TextView) convertView.findViewById(R.id.quest_item_title_tv);
            vh.dateTv = (TextView) convertView.findViewById(R.id.quest_item_date_tv);
            vh.statusTv = (TextView) convertView.findViewById(R.id.quest_item_status_tv);
        }
        else {
            vh = (ViewHolder)convertView.getTag();
        }

        // Rows alternate backgrounds by index: position 4 gives 4 % 2 = 0 and is white, while
        // position 5 gives 1 and is tinted.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
        else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        // The date line is the start and end dates, each in yyyy/MM/dd form, joined by a tilde.
        vh.titleTv.setText(item.questName);
        // set date text
        vh.dateTv.setText(TextUtils.concat(sdf.format(item.startTime), "~", sdf.format(item.endTime)));

        // set status text
        Date now = new Date();
        // Expiry is checked first: once now is past endTime, the quest shows as stopped with the
        // expired icon, whatever voteDone holds. Otherwise voteDone == 1 shows done and any other
        // value shows in-voting. startTime is not compared, so a quest that has not started yet
        // also shows in-voting.
        if (now.compareTo(item.endTime) > 0) {
            vh.statusTv.setText(R.string.vote_status_stop_vote);
            vh.statusTv.setTextColor(context.getResources().getColor(R.color.date_text_color));
            vh.statusImgIv.setImageResource(R.drawable.ic_quest_expire);
        }
        else {
            if (item.voteDone == 1) {
                vh.statusTv.setText(R.string.vote_status_vote_done);
                vh.statusTv.setTextColor(context.getResources().getColor(R.color.special_text_color));
                vh.statusImgIv.setImageResource(R.drawable.ic_quest);
            }
            else {
                vh.statusTv.setText(R.string.vote_status_in_voting);
                vh.statusTv.setTextColor(context.getResources().getColor(R.color.special_text_color));
                vh.statusImgIv.setImageResource(R.drawable.ic_quest);
            }
        }

        return convertView;
    }
}
