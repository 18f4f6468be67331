/*
 * Supplies the rows of a school video list. Each row shows a title, a description and a thumbnail
 * image loaded with Glide. Callers fill the adapter through setData, which replaces the backing
 * list, or addData, which appends to it, and both end with notifyDataSetChanged so the attached
 * list redraws. getView reuses recycled rows through a ViewHolder kept in the view tag, and it
 * hides the title or description when that text is empty.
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
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolVideo;

import java.util.ArrayList;
import java.util.List;

public class SchoolVideoListAdapter extends BaseAdapter {

    /**
     * Never null, because the constructor and setData both fall back to an empty ArrayList.
     */
    private List<SchoolVideo> mData;

    private LayoutInflater mInflater;


    public SchoolVideoListAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Add data to list
     */
    public void addData(List<SchoolVideo> data) {
        // Appends to whatever list is current, which after setData is the caller's own list
        // object. data must not be null, because addAll on a null collection throws.
        mData.addAll(data);
        notifyDataSetChanged();
    }


    public void setData(List<SchoolVideo> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // Keeps the caller's list itself rather than a copy, so later addData calls also
            // change that list.
            mData = data;
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mData.size();
    }


    @Override
    public SchoolVideo getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a fresh row is inflated and wired here; a recycled row brings its holder back
        // through the tag.
        if (convertView == null) {

            // Inflate the layout
            convertView = mInflater.inflate(R.layout.list_item_school_video, parent, false);

            // View holder
            holder = new ViewHolder();
            convertView.setTag(holder);

            // Wire the widgets
            holder.titleTv = (TextView) convertView.findViewById(R.id.school_video_title_tv);
            holder.descriptionTv = (TextView) convertView.findViewById(R.id.school_video_description_tv);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.school_video_thumbnail_iv);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Data binding
        SchoolVideo item = getItem(position);
        holder.titleTv.setText(item.name);
        holder.descriptionTv.setText(item.description);

        // Visibility is set in both branches because a recycled row may still be GONE from an
        // earlier item.
        if (TextUtils.isEmpty(item.name)) {
            holder.titleTv.setVisibility(View.GONE);
        } else {
            holder.titleTv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(item.description)) {
            holder.descriptionTv.setVisibility(View.GONE);
        } else {
            holder.descriptionTv.setVisibility(View.VISIBLE);
        }

        // Glide scales the image to 300 by 300 pixels and fades it in. Loading into the same
        // ImageView when the row is reused replaces the earlier request for that view.
        Glide.with(convertView.getContext()).load(item.youtubeThumbnail).override(300, 300).crossFade().into(holder.thumbnailView);

        return convertView;
    }


    class ViewHolder {
        TextView titleTv;
        TextView descriptionTv;
        ImageView thumbnailView;
    }

}
