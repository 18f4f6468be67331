/*
 * Backs a ListView of pumpkin card entries, showing each entry's name, course name and exam date
 * in alternating row colours. Callers fill it through setData, addData or clearData, and each of
 * these calls notifyDataSetChanged so the list redraws. getView then reuses inflated rows through
 * a ViewHolder kept in the view's tag.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PumpkinCardListAdapter extends BaseAdapter {

    /**
     * Formats exam dates as a four-digit year, two-digit month and two-digit day joined by
     * slashes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private List<PumpkinCard> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public PumpkinCardListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    public void addData(List<PumpkinCard> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<PumpkinCard> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // Keeps the caller's list itself rather than a copy, so later addData or clearData
            // calls change that same list. A null argument becomes a new empty list so getCount
            // never sees null.
            mData = data;
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PumpkinCard getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_pumpkin_card, parent, false);
            mViewHolder.titleTv = (TextView) convertView.findViewById(R.id.pumpkin_card_item_title_tv);
            mViewHolder.classTv = (TextView) convertView.findViewById(R.id.pumpkin_card_item_class_tv);
            mViewHolder.dateTv = (TextView) convertView.findViewById(R.id.pumpkin_card_item_date_tv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches are needed because rows are recycled and a reused view must lose its
        // previous colour. For example, position 4 gets white and position 5 gets
        // msg_read_status_item_bg.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        PumpkinCard dataItem = getItem(position);
        mViewHolder.titleTv.setText(dataItem.name);
        mViewHolder.classTv.setText(dataItem.courseName);
        // A missing date, or one at or before the epoch, shows as blank. The text is cleared
        // explicitly so a recycled row does not keep an old date.
        if (dataItem.examDate != null && dataItem.examDate.getTime() > 0) {
            mViewHolder.dateTv.setText(sdf.format(dataItem.examDate));
        } else {
            mViewHolder.dateTv.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleTv;
        TextView classTv;
        TextView dateTv;
    }

}
