/*
 * Backs an adapter view of products or services, each row showing a name and a photo that Glide
 * loads from the URL ApiHelper.getImgUrl builds from the item's photo path. The constructor
 * derives the photo frame height from the width it is given. getView applies that height only when
 * it inflates a fresh row, and recycled rows keep it. setData turns null into an empty list,
 * addData appends, and getData hands out the held list itself.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.ZyoProdSrv;

import java.util.ArrayList;
import java.util.List;

public class ZyoProdSrvListAdapter extends BaseAdapter {

    private int mWidth;
    private int mHeight;

    private List<ZyoProdSrv> mData = new ArrayList<>();

    private LayoutInflater mInflater;

    public ZyoProdSrvListAdapter(Activity context, int width) {
        mWidth = width;
        // The height is truncated toward zero, so a width of 500 gives 400 and a width of 333
        // gives 266.
        mHeight = (int) (mWidth * 0.8); // 高跟宽的比例为 4 : 5

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<ZyoProdSrv> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<ZyoProdSrv> data) {
        // Replacing null with a fresh list keeps getCount and a later addData from working on a
        // null list.
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public List<ZyoProdSrv> getData() {
        // This returns the live list rather than a copy, so edits made through it change what the
        // adapter shows without notifyDataSetChanged being called.
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ZyoProdSrv getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_production_service, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.contentLayout = convertView.findViewById(R.id.loyalty_event_item_content_view);
            viewHolder.prodIv = (ImageView) convertView.findViewById(R.id.production_photo_iv);
            viewHolder.prodNameTv = (TextView) convertView.findViewById(R.id.production_service_name_tv);
            viewHolder.prodFr = (FrameLayout) convertView.findViewById(R.id.production_photo_fr);

            // Only the frame height is overridden, and its width stays as the layout defines it.
            // This runs once per inflated view, because recycled views already carry the new
            // height.
            ViewGroup.LayoutParams layoutParams = viewHolder.prodFr.getLayoutParams();
            layoutParams.height = mHeight;
            viewHolder.prodFr.setLayoutParams(layoutParams);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ZyoProdSrv prod = getItem(position);

        viewHolder.prodNameTv.setText(prod.productServiceName);
        // The image is decoded at 300 by 300 pixels whatever the frame's size, and crossFade fades
        // it in. Glide drops any earlier load aimed at a reused ImageView, so a recycled row ends
        // up with this item's photo.
        Glide.with(convertView.getContext())
                .load(ApiHelper.getImgUrl(prod.photoPath))
                .override(300, 300)
                .crossFade()
                .into(viewHolder.prodIv);

        return convertView;
    }

    class ViewHolder {
        View contentLayout;

        ImageView prodIv;
        TextView prodNameTv;
        FrameLayout prodFr;
    }

}
