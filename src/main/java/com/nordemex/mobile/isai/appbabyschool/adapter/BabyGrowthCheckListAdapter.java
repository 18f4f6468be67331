/*
 * Shows message targets as rows, each with the target's name. A style flag set through setStyle
 * can switch rows to a pink border and divider. getView reuses the row's holder, sets the name
 * and, for the parent style, replaces the border background and the divider colour. setData,
 * addData and getData share one backing list.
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

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BabyGrowthCheckListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<MsgTarget> mData;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private Context mContext;
    /**
     * False by default, which keeps the border and divider from the layout; true selects the pink
     * style.
     */
    private boolean mForParent;

    public BabyGrowthCheckListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    public void addData(List<MsgTarget> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference, so getData later returns that same list; null is replaced
     * with an empty list.
     */
    public void setData(List<MsgTarget> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    public List<MsgTarget> getData() {
        return mData;
    }

    /**
     * Only stores the flag; it takes effect on rows bound after the call, so set it before the
     * list first draws or refresh afterwards.
     */
    public void setStyle(boolean forParent) {
        mForParent = forParent;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MsgTarget getItem(int i) {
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
            v = mInflater.inflate(R.layout.list_item_baby, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.headImg = (ImageView) v.findViewById(R.id.baby_item_head_img);
            holder.nameTxt = (TextView) v.findViewById(R.id.baby_item_name_txt);
            holder.commonLayout = v.findViewById(R.id.baby_item_common_layout);
            holder.border = (LinearLayout) v.findViewById(R.id.baby_growth_border_color);
            holder.divider = v.findViewById(R.id.divider_line);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        MsgTarget msgTarget = getItem(i);
        holder.nameTxt.setText(msgTarget.targetName);
        // Only the parent style changes the border and divider; otherwise they are left as the
        // layout defines them.
        if (mForParent) {
            holder.border.setBackgroundResource(R.drawable.bg_item_health_baby_pink);
            holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.baby_pink_color));
        }

        return v;
    }

    class ViewHolder {
        ImageView headImg;
        TextView nameTxt;
        View commonLayout;
        LinearLayout border;
        View divider;
    }
}
