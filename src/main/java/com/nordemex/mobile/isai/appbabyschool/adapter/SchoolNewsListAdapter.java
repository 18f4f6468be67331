/*
 * Lists school news in a ListView where position 0 is drawn as a large featured block and every
 * other position as a regular row. Both layouts live in one inflated row, and getView shows one
 * and hides the other. The featured block's height is set to the width given at construction.
 * Cover images load through Glide from URLs built by ApiHelper.getImgUrl, while setData and
 * addData change the backing list and notify the view.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNews;

import java.util.ArrayList;
import java.util.List;

public class SchoolNewsListAdapter extends BaseAdapter {
    private List<SchoolNews> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private int mHeight;
    private int mWidth;

    /**
     * The featured block is made as tall as the given width, so a width of 1080 gives a
     * 1080-pixel-high top block.
     */
    public SchoolNewsListAdapter(Context context, int width) {
        mWidth = width;
        mHeight = mWidth;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Appends in place to whatever list mData currently refers to, which after setData is the
     * caller's own list.
     */
    public void addData(List<SchoolNews> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference; null becomes an empty list so getCount and getItem never
     * see null.
     */
    public void setData(List<SchoolNews> data) {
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
    public SchoolNews getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        SchoolNews item = getItem(position);

        // Views are looked up only when a new row is inflated; a recycled row gets its ViewHolder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_school_news_list, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.topDataFr = (FrameLayout) convertView.findViewById(R.id.school_news_top_fr);
            viewHolder.topCoverIv = (ImageView) convertView.findViewById(R.id.iv_school_news_top_cover);
            viewHolder.topTitleTv = (TextView) convertView.findViewById(R.id.tv_school_news_top_title);
            viewHolder.topCategoryTv = (TextView) convertView.findViewById(R.id.tv_school_news_top_category);

            viewHolder.commDataLl = (LinearLayout) convertView.findViewById(R.id.school_news_common_ll);
            viewHolder.coverIv = (ImageView) convertView.findViewById(R.id.iv_school_news_cover);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_school_news_title);
            viewHolder.categoryTv = (TextView) convertView.findViewById(R.id.tv_school_news_category);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled across positions, so each branch sets both visibilities. Otherwise a
        // row that once showed position 0 could keep its featured block visible at another
        // position, or the reverse.
        if (position == 0) {
            // 顶部数据
            viewHolder.topDataFr.setVisibility(View.VISIBLE);
            viewHolder.commDataLl.setVisibility(View.GONE);

            // Changes the height on the existing layout params and sets them back so the block is
            // laid out with the new height.
            ViewGroup.LayoutParams params = viewHolder.topDataFr.getLayoutParams();
            params.height = mHeight;
            viewHolder.topDataFr.setLayoutParams(params);

            // Both the featured and the regular cover are requested at 300 by 300 with a
            // cross-fade.
            Glide.with(convertView.getContext()).load(ApiHelper.getImgUrl(item.img)).override(300, 300).crossFade().into(viewHolder.topCoverIv);
            viewHolder.topTitleTv.setText(item.title);
            viewHolder.topCategoryTv.setText(item.category_name);
        } else {
            viewHolder.commDataLl.setVisibility(View.VISIBLE);
            viewHolder.topDataFr.setVisibility(View.GONE);

            Glide.with(convertView.getContext()).load(ApiHelper.getImgUrl(item.img)).override(300, 300).crossFade().into(viewHolder.coverIv);
            viewHolder.titleTv.setText(item.title);
            viewHolder.categoryTv.setText(item.category_name);
        }

        return convertView;
    }


    /**
     * Caches both view groups of the row, since every row holds both layouts and getView picks one
     * by position.
     */
    class ViewHolder {
        // 顶部数据
        FrameLayout topDataFr;
        ImageView topCoverIv;
        TextView topTitleTv;
        TextView topCategoryTv;

        // 普通数据
        LinearLayout commDataLl;
        ImageView coverIv;
        TextView titleTv;
        TextView categoryTv;
    }
}
