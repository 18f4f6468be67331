/*
 * Supplies a list view with baby rows made of a head picture and a name, coloured by who is
 * looking. The forParent flag given to the constructor is fixed for the adapter's life. The flag
 * picks the pink border and divider or the blue ones. setData replaces the rows and redraws, and
 * getView binds each row through a view holder kept in the view's tag.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * Baby rows with picture and name, pink for parents and blue for teachers.
 */
public class BabyStudentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BabyStudent> mData;
    private Context mContext;
    /**
     * Set once in the constructor. It decides the colours of every row this adapter inflates.
     */
    private boolean mForParent;

    public BabyStudentListAdapter(Context c, boolean forParent) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        mForParent = forParent;
    }

    /**
     * Replaces all rows and redraws. Null becomes an empty list, and a non-null list is kept as
     * given, not copied.
     */
    public void setData(List<BabyStudent> datas) {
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
    public BabyStudent getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a newly inflated row looks up its child views. A recycled row reuses the holder
        // stored in its tag.
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_baby, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.headImg = (ImageView) v.findViewById(R.id.baby_item_head_img);
            holder.nameTxt = (TextView) v.findViewById(R.id.baby_item_name_txt);
            holder.border = (LinearLayout) v.findViewById(R.id.baby_growth_border_color);
            holder.divider = v.findViewById(R.id.divider_line);

            // The colours are set only when a row is inflated. A recycled row keeps them, which
            // holds because mForParent never changes after construction. true gives the pink
            // border and pink divider, false the blue ones.
            holder.border.setBackgroundResource(mForParent ? R.drawable.bg_item_health_baby_pink : R.drawable.bg_item_health_baby);
            holder.divider.setBackgroundColor(mContext.getResources().getColor(mForParent ? R.color.baby_pink_color : R.color.baby_blue_color));
        } else {
            holder = (ViewHolder) v.getTag();
        }

        BabyStudent babyStudent = getItem(i);
        holder.nameTxt.setText(babyStudent.studentName);
        // Name and picture change with each row, so they are rebound on every call. A failed load
        // shows the default user picture.
        Glide.with(mContext).load(ApiHelper.getImgUrl(babyStudent.imgUrl)).error(R.drawable.default_user_pic).into(holder.headImg);

        return v;
    }

    class ViewHolder {
        ImageView headImg;
        TextView nameTxt;
        LinearLayout border;
        View divider;
    }
}
