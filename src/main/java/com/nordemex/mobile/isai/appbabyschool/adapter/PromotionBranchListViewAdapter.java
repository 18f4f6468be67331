/*
 * Lists promotion branches by title in a plain ListView, recycling rows through a ViewHolder kept
 * in the view's tag. addData appends to the current list. setData replaces it with the caller's
 * list, or with an empty one when given null. Each is followed by notifyDataSetChanged so the list
 * view redraws.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranch;

import java.util.ArrayList;
import java.util.List;

public class PromotionBranchListViewAdapter extends BaseAdapter {


    private List<AppPromotionBranch> mData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public PromotionBranchListViewAdapter(Context context) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * The current list must accept additions; null input makes addAll throw NullPointerException.
     */
    public void addData(List<AppPromotionBranch> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The caller's list is held by reference, so later edits to it appear at the next notify.
     */
    public void setData(List<AppPromotionBranch> data) {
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
    public AppPromotionBranch getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.list_item_promotion_branch_list, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.nameTv = (TextView) convertView.findViewById(R.id.promotion_branch_list_name_tv);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppPromotionBranch item = getItem(position);

        // Each row shows only the branch title.
        holder.nameTv.setText(item.title);


        return convertView;
    }


    class ViewHolder {
        TextView nameTv;

        ImageView arrowIv;

    }


}
