/*
 * Shows album photos as thumbnails, each with a check mark that shows when the photo's isChecked
 * flag is set. getView loads the thumbnail through Glide at 300x300 and sets the check mark's
 * visibility from that flag. The selection state therefore lives in the AlbumPhoto items. To
 * change what is shown, callers change isChecked and then refresh the list.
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
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumPhoto;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotohListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<AlbumPhoto> mData;

    public AlbumPhotohListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<AlbumPhoto> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Holds the passed list by reference, so changes the caller makes to isChecked show up on the
     * next redraw; null becomes an empty list.
     */
    public void setData(List<AlbumPhoto> datas) {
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
    public AlbumPhoto getItem(int i) {
        return mData.get(i);
    }

    /**
     * The position serves as the id, so ids change when items are added or removed before a row.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        AlbumPhoto photo = getItem(i);
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_album_photo, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);
            holder.photoIv = (ImageView) v.findViewById(R.id.list_item_photo_iv);
            holder.picCheckedIv = (ImageView) v.findViewById(R.id.list_item_photo_checked_iv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The thumbnail path goes through ApiHelper.getImgUrl, and Glide decodes it to 300x300
        // with a cross-fade.
        Glide.with(v.getContext()).load(ApiHelper.getImgUrl(photo.thumbnail))
                .override(300, 300)
                .crossFade()
                .into(holder.photoIv);
        // GONE rather than INVISIBLE, since the check image sits over the photo.
        holder.picCheckedIv.setVisibility(photo.isChecked ? View.VISIBLE : View.GONE);

        return v;
    }

    static class ViewHolder {
        ImageView photoIv;
        ImageView picCheckedIv;
    }
}
