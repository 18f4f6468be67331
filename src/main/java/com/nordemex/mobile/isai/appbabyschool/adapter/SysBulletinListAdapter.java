/*
 * Renders system bulletins: issue time, title, HTML content whose images are fetched over HTTP,
 * and a file button shown only when the bulletin has a file path. The bulletin rides on the button
 * as its tag, so the click handler reports whichever bulletin the recycled row shows now. That
 * bulletin goes to the OnListItemClickListener. setData replaces the list, with null becoming
 * empty, and addData appends to it.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SysBulletin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.OnClickATagListener;

public class SysBulletinListAdapter extends BaseAdapter {
    /**
     * hh is the 12-hour hour, so 14:05 prints as 02:05 followed by PM. Locale.ENGLISH keeps the
     * marker as AM or PM whatever the device language.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.ENGLISH);
    private final LayoutInflater mInflater;
    private final Context mContext;

    private final OnListItemClickListener<SysBulletin> mListener;

    private List<SysBulletin> mData;

    public SysBulletinListAdapter(Context context, OnListItemClickListener<SysBulletin> listener) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty, so getCount is 0 until data arrives.
        mData = new ArrayList<>();

        mContext = context;

        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SysBulletin getItem(int position) {
        return mData.get(position);
    }

    public void setData(List<SysBulletin> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, and a later addData appends to it.
            mData = data;
        }

        notifyDataSetChanged();
    }

    public void addData(List<SysBulletin> newData) {
        mData.addAll(newData);

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row, then reused through the holder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_sys_bulletin,
                    parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.issueTimeTv = (TextView) convertView
                    .findViewById(R.id.sys_bulletin_issue_time_tv);
            holder.titleTv = (TextView) convertView
                    .findViewById(R.id.sys_bulletin_title_tv);
            holder.fileIb = (ImageButton) convertView
                    .findViewById(R.id.sys_bulletin_file_ib);
            holder.contentTv = (HtmlTextView) convertView
                    .findViewById(R.id.sys_bulletin_content_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SysBulletin item = getItem(position);

        // Refreshed on every bind because a recycled row may have shown another bulletin.
        holder.fileIb.setTag(item);

        holder.issueTimeTv.setText(sdf.format(item.issuedTime));
        holder.titleTv.setText(item.name);

        String filePath = item.filePath;

        // TextUtils.isEmpty treats both null and "" as no file, which hides the button with GONE.
        holder.fileIb.setVisibility(TextUtils.isEmpty(filePath) ? View.GONE : View.VISIBLE);

        // The HTML is parsed again on every bind. The image getter loads img sources into this
        // text view.
        holder.contentTv.setHtml(item.content, new HtmlHttpImageGetter(holder.contentTv));
        // A new listener is set on every bind, and it returns false for every link tapped.
        holder.contentTv.setOnClickATagListener(new OnClickATagListener() {
            @Override
            public boolean onClick(View widget, String spannedHref, @Nullable String href) {
                return false;
            }
        });

        // The handler reads the bulletin from the tag at click time rather than capturing the
        // position.
        if (mListener != null) {
            holder.fileIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SysBulletin tag = (SysBulletin) v.getTag();
                    mListener.onItemClick(tag);
                }
            });
        }

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView issueTimeTv, titleTv;
        HtmlTextView contentTv;
        ImageButton fileIb;
    }
}
