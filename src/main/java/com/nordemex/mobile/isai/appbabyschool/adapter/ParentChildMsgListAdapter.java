/*
 * Shows a chat thread between a parent and a child. Messages whose sender id equals the child id
 * appear in the left frame with the child's picture, and all others appear in the right frame with
 * the parent's picture. addData puts incoming messages at the top of the list in reverse order,
 * and setData starts a new list and then does the same. Each row can hold a sticker image looked
 * up through the local SQLite helper, a text, and a send time formatted with one shared date
 * format.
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

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentChildMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ParentChildMsgListAdapter extends BaseAdapter {
    private List<ParentChildMsg> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private SimpleDateFormat mSdf;
    private long mChildId, mParentId;
    private String mChildPic, mParentPic;

    public ParentChildMsgListAdapter(Context context, long childId, String childPic, long parentId, String parentPic) {
        mData = new ArrayList<>();
        mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mChildId = childId;
        mChildPic = childPic;
        mParentId = parentId;
        mParentPic = parentPic;
    }

    /**
     * Each message is inserted at index 0, so input [a, b, c] ends up as [c, b, a] ahead of the
     * messages already present. The list is then redrawn once.
     */
    public void addData(List<ParentChildMsg> messages) {
        for (ParentChildMsg msg : messages) {
            mData.add(0, msg);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the old messages by allocating a new list rather than clearing the old one, then
     * reuses addData so the ordering matches.
     */
    public void setData(List<ParentChildMsg> messages) {
        mData = new ArrayList<>();
        addData(messages);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ParentChildMsg getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_parent_child_msg, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.leftView = convertView.findViewById(R.id.pc_msg_item_left_frame);
            viewHolder.leftUserPic = (ImageView) convertView.findViewById(R.id.pc_msg_item_left_header_pic);
            viewHolder.rightView = convertView.findViewById(R.id.pc_msg_item_right_frame);
            viewHolder.rightUserPic = (ImageView) convertView.findViewById(R.id.pc_msg_item_right_header_pic);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both avatars are reset to the default before loading, so a recycled row does not keep
        // the previous picture while Glide loads. Glide's error drawable covers a failed load.
        viewHolder.leftUserPic.setImageResource(R.drawable.default_user_pic);
        viewHolder.rightUserPic.setImageResource(R.drawable.default_user_pic);
        final ParentChildMsg msg = getItem(position);
        final ImageView msgImg;
        final TextView msgTv;
        final TextView dateTv;
        // Only the child id is compared. Every other sender id goes to the right side.
        if (msg.fromUserId == mChildId) {
            viewHolder.leftView.setVisibility(View.VISIBLE);
            viewHolder.rightView.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(ApiHelper.getImgUrl(mChildPic))
                    .error(R.drawable.default_user_pic)
                    .override(300, 300)
                    .into(viewHolder.leftUserPic);

            // The message views are looked up on each bind instead of being cached in the holder.
            // The left or right set is chosen to match the frame made visible above.
            msgImg = (ImageView) convertView.findViewById(R.id.pc_msg_item_left_msg_img);
            msgTv = (TextView) convertView.findViewById(R.id.pc_msg_item_left_msg_tv);
            dateTv = (TextView) convertView.findViewById(R.id.pc_msg_item_left_date_tv);

        } else {
            viewHolder.leftView.setVisibility(View.GONE);
            viewHolder.rightView.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(ApiHelper.getImgUrl(mParentPic))
                    .error(R.drawable.default_user_pic)
                    .override(300, 300)
                    .into(viewHolder.rightUserPic);

            msgImg = (ImageView) convertView.findViewById(R.id.pc_msg_item_right_msg_img);
            msgTv = (TextView) convertView.findViewById(R.id.pc_msg_item_right_msg_tv);
            dateTv = (TextView) convertView.findViewById(R.id.pc_msg_item_right_date_tv);


        }
        // A positive image id means the message carries a sticker whose address comes from the
        // local database. Zero or a negative id hides the image view.
        if (msg.msgImageId > 0) {
            msgImg.setVisibility(View.VISIBLE);
            String url = SQLiteHelper.getInstance(mContext).getMsgEmojiPic(msg.msgImageId);
            Glide.with(mContext).load(ApiHelper.getImgUrl(ApiHelper.getImgUrl(url))).override(500, 500).into(msgImg);
        } else {
            msgImg.setVisibility(View.GONE);
        }
        // Empty or null text hides the text view, so an image-only message shows no empty text
        // view.
        if (TextUtils.isEmpty(msg.msg)) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setVisibility(View.VISIBLE);
            msgTv.setText(msg.msg);
        }
        // The time uses the pattern yyyy/MM/dd HH:mm set in the constructor, in the device's
        // default locale.
        dateTv.setText(mSdf.format(msg.sendTime));
        return convertView;
    }

    class ViewHolder {
        View leftView;
        ImageView leftUserPic;

        View rightView;
        ImageView rightUserPic;

    }
}
