/*
 * Shows each DigitalBaseModel as a single text row with its item_name, reusing rows through
 * ViewHolder; the list is stored by reference through setListData.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字化教材 选择界面 适配器
 */
public class DigitalSelectListAdapter extends BaseAdapter {

    /**
     * Public and starts empty. setListData swaps in the caller's list without a copy or null
     * check, and getCount reads its size.
     */
    public List<DigitalBaseModel> listData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public DigitalSelectListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void setListData(List<DigitalBaseModel> listData) {
        this.listData = listData;
        this.notifyDataSetChanged();
    }

    public List<DigitalBaseModel> getListData() {
        return listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public DigitalBaseModel getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_digital_select_layout, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.titleTv = (TextView)convertView.findViewById(R.id.digital_select_item_text);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        DigitalBaseModel item = getItem(position);
        // Only item_name is bound; other model fields are not shown.
        viewHolder.titleTv.setText(item.item_name);

        return convertView;
    }

    /**
     * Holds the single title view, found once per inflated row.
     */
    class ViewHolder {
        TextView titleTv;
    }
}
