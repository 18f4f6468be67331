/*
 * Shows link entries, each with an icon loaded from the network, a type name, a title, a
 * description and an optional update time. Rows live in one list that addData appends to and
 * setData replaces, and each of these calls notifyDataSetChanged. getView reuses rows through a
 * ViewHolder kept in the view tag and rebinds every field on each call, so no value from a
 * recycled row is left showing.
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
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolGoodLink;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 好站名錄列表顯示配接器。
 *
 */

public class GoodSiteListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Static, so one formatter is shared by every instance of this adapter; times show as e.g.
     * "2020/03/05 09:30".
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private List<SchoolGoodLink> mData;

    public GoodSiteListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
    }

    /**
     * Appends in place and refreshes; newData must be non-null because List.addAll throws on null.
     */
    public void addData(List<SchoolGoodLink> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Null becomes an empty list, giving zero rows; a non-null list is kept by reference, so later
     * addData calls append into it.
     */
    public void setData(List<SchoolGoodLink> newData) {
        if (newData == null) {
            mData = new ArrayList<>();
        } else {
            mData = newData;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolGoodLink getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as id, so ids change when rows are inserted or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SchoolGoodLink item = getItem(position);
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the holder so a recycled row
        // skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_good_site, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.newsIcon = convertView.findViewById(R.id.good_site_icon_iv);
            holder.newsName = convertView.findViewById(R.id.good_site_name_tv);
            holder.newsTitle = convertView.findViewById(R.id.good_site_title_tv);
            holder.newsContent = convertView.findViewById(R.id.good_site_content_tv);
            holder.newsUpdateDate = convertView.findViewById(R.id.good_site_update_date_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image URL comes from ApiHelper.getImgUrl on imgPath. Glide swaps out any earlier
        // load on the recycled ImageView, shows ic_good_site_default if loading fails, and decodes
        // at 300 by 300.
        Glide.with(convertView.getContext())
                .load(ApiHelper.getImgUrl(item.imgPath))
                .error(R.drawable.ic_good_site_default)
                .override(300,300)
                .into(holder.newsIcon);
        holder.newsName.setText(item.linkTypeName);
        holder.newsTitle.setText(item.name);
        holder.newsContent.setText(item.description);
        // The date shows only for a non-null time after the epoch. A null time or a time of 0
        // hides the field and clears its text, so a recycled row never keeps an older date.
        if (item.updateTime != null && item.updateTime.getTime() > 0) {
            holder.newsUpdateDate.setVisibility(View.VISIBLE);
            holder.newsUpdateDate.setText(sdf.format(item.updateTime));
        } else {
            holder.newsUpdateDate.setVisibility(View.GONE);
            holder.newsUpdateDate.setText("");
        }

        return convertView;
    }

    /**
     * Caches the five views of one inflated row so getView can rebind them without searching the
     * hierarchy again.
     */
    class ViewHolder {
        ImageView newsIcon;
        TextView newsName;
        TextView newsTitle;
        TextView newsContent;
        TextView newsUpdateDate;
    }
}
