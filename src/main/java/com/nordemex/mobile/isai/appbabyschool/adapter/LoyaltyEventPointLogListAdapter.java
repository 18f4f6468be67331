package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCardLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Points given to students for one loyalty event.
 */
public class LoyaltyEventPointLogListAdapter extends BaseAdapter {

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    private LayoutInflater mInflater;
    private List<UserLoyaltyCardLog> mData;

    public LoyaltyEventPointLogListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<UserLoyaltyCardLog> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<UserLoyaltyCardLog> datas) {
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
    public UserLoyaltyCardLog getItem(int i) {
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
            v = mInflater.inflate(R.layout.list_item_loyalty_card_log, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.studentNameTv = (TextView) v.findViewById(R.id.loyalty_log_student_name_tv);
            holder.noteTv = (TextView) v.findViewById(R.id.loyalty_log_note_tv);
            holder.timeTv = (TextView) v.findViewById(R.id.loyalty_log_time_tv);
            holder.pointsTv = (TextView) v.findViewById(R.id.loyalty_log_points_tv);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        UserLoyaltyCardLog item = getItem(i);
        holder.studentNameTv.setText(item.studentName);
        holder.noteTv.setText(item.note);
        holder.timeTv.setText(sdf.format(item.logTime));
        holder.pointsTv.setText(item.getSignedPoints());

        return v;
    }

    class ViewHolder {
        TextView studentNameTv;
        TextView noteTv;
        TextView timeTv;
        TextView pointsTv;
    }
}
