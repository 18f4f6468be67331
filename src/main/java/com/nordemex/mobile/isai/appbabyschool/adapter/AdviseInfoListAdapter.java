/*
 * Shows advice items as rows with a title, a brief, an optional picture and a "new" marker. The
 * marker is chosen per item by asking ZyoSharePrefence whether that adviseInfoId is unread. The
 * row background is chosen from an info type that is set through setInfoType. setData and addData
 * replace or extend the backing list and refresh the list.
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
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.AdviseInfo;

import java.util.ArrayList;
import java.util.List;

public class AdviseInfoListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<AdviseInfo> mData;
    private Context mContext;
    /**
     * Read in getView: 1 and 2 select a row background colour. Any other value, including the
     * default 0 before setInfoType is called, sets no background.
     */
    private int mInfoType;

    public AdviseInfoListAdapter(Context c, int infoType) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    /**
     * Stores the type without calling notifyDataSetChanged, so rows already on screen keep their
     * colour until they are bound again.
     */
    public void setInfoType(int infoType) {
        mInfoType = infoType;
    }

    public void addData(List<AdviseInfo> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Stores the passed list by reference; null is replaced with an empty list so getCount never
     * sees null.
     */
    public void setData(List<AdviseInfo> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    public List<AdviseInfo> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AdviseInfo getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_advise_info, viewGroup,
                    false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.newIv = (ImageView) v.findViewById(R.id.advise_info_item_new_iv);
            holder.picIv = (ImageView) v.findViewById(R.id.advise_info_item_pic_iv);
            holder.titleTv = (TextView) v.findViewById(R.id.advise_info_item_title_tv);
            holder.contentTv = (TextView) v.findViewById(R.id.advise_info_item_content_tv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        if (mInfoType == 1) {
            v.setBackgroundResource(R.color.advise_info_item_teacher_color);
        } else if (mInfoType == 2) {
            v.setBackgroundResource(R.color.advise_info_item_recommend_color);
        }

        AdviseInfo ai = getItem(i);

        // An unread item gets the "new" icon and is shown. A read item gets the read icon but is
        // set INVISIBLE, so it still takes up its space and the title does not shift.
        if (ZyoSharePrefence.isAdviseInfoUnRead(mContext, ai.adviseInfoId)) {
            holder.newIv.setImageResource(R.drawable.ic_advise_info_new);
            holder.newIv.setVisibility(View.VISIBLE);
        } else {
            holder.newIv.setImageResource(R.drawable.ic_advise_info_read);
            holder.newIv.setVisibility(View.INVISIBLE);
        }
        // With no picture path, the image view is GONE and takes no space. Otherwise the path is
        // passed through ApiHelper.getImgUrl and Glide decodes it at 300x300.
        if (!TextUtils.isEmpty(ai.picFilePathName)) {
            holder.picIv.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(ApiHelper.getImgUrl(ai.picFilePathName))
                    .override(300, 300)
                    .into(holder.picIv);
        } else {
            holder.picIv.setVisibility(View.GONE);
        }
        holder.titleTv.setText(ai.name);
        holder.contentTv.setText(ai.brief);

        return v;
    }

    class ViewHolder {
        ImageView newIv;
        ImageView picIv;
        TextView titleTv;
        TextView contentTv;
    }
}
