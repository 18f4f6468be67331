/*
 * Backs a grid of MsgEmoji stickers and loads each sticker's picture with Glide from the URL that
 * ApiHelper.getImgUrl builds from its pic field. setData replaces the list, treating null as
 * empty, and refreshes the grid.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgEmoji;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker grid of one sticker tab.
 */
public class MsgStickerListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<MsgEmoji> mData;
    private Context mContext;

    public MsgStickerListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    public void setData(ArrayList<MsgEmoji> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MsgEmoji getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        // Views are reused when offered. With no holder, the image view is looked up again on each
        // call.
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_msg_sticker, viewGroup, false);
        }

        ImageView stickerIv = (ImageView) v.findViewById(R.id.msg_sticker_iv);
        // Glide is asked for a 100 by 100 pixel image. Loading into a reused view replaces any
        // earlier request made for that view.
        Glide.with(mContext).load(ApiHelper.getImgUrl(getItem(i).pic)).override(100, 100).into(stickerIv);

        return v;
    }
}
