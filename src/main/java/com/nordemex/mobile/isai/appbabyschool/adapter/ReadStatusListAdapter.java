/*
 * Lists the receivers of a message with their picture, class name, name and whether they have read
 * it. Data arrives through setData or addData, which notify the list. getView then fills a
 * recycled or newly inflated row from the MsgReceiver at that position, loading the picture with
 * Glide from the address ApiHelper builds.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReceiver;

import java.util.ArrayList;
import java.util.List;

public class ReadStatusListAdapter extends BaseAdapter {

    private List<MsgReceiver> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    class ViewHolder {
        ImageView userPic;
        TextView userName;
        TextView className;
        TextView readStatus;
    }

    public ReadStatusListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<MsgReceiver> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adopts the given list without copying it; null is replaced by a new empty list, so getCount
     * always has a list to measure.
     */
    public void setData(List<MsgReceiver> data) {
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
    public MsgReceiver getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_msg_read_status, parent, false);
            vh = new ViewHolder();
            convertView.setTag(vh);
            vh.userPic = (ImageView) convertView.findViewById(R.id.msg_read_status_item_user_pic_riv);
            vh.className = (TextView) convertView.findViewById(R.id.msg_read_status_item_class_name_tv);
            vh.userName = (TextView) convertView.findViewById(R.id.msg_read_status_item_user_name_tv);
            vh.readStatus = (TextView) convertView.findViewById(R.id.msg_read_status_item_status_tv);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        Context context = parent.getContext();
        MsgReceiver msgReceiver = getItem(position);

        // Even positions are white and odd ones are tinted, so the rows alternate.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
        else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        // The default picture is set before the load starts, so a recycled row does not keep
        // showing the previous receiver's picture while the new one loads. error() falls back to
        // the same picture if loading fails, and override asks Glide for a 300 by 300 pixel image.
        vh.userPic.setImageResource(R.drawable.default_user_pic);
        Glide.with(context)
                .load(ApiHelper.getImgUrl(msgReceiver.receiverPic))
                .error(R.drawable.default_user_pic)
                .override(300, 300)
                .into(vh.userPic);

        vh.className.setText(msgReceiver.courseName);
        vh.userName.setText(msgReceiver.receiverName);

        // The read flag picks one of two string resources, one for read and one for unread.
        int readStatus = msgReceiver.read ? R.string.read_activity_msg_read_status
                : R.string.unread_activity_msg_read_status;
        vh.readStatus.setText(readStatus);

        return convertView;
    }
}
