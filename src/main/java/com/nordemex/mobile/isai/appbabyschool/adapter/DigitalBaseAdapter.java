/*
 * Shared base for list adapters that keep a typed list and read two score thresholds from string
 * resources at construction. Subclasses build rows in getBaseView, which getView forwards to
 * unchanged.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordemex.mobile.isai.appbabyschool.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DigitalBaseAdapter<T> extends BaseAdapter {

    protected List<T> listData = new ArrayList<>();
    protected LayoutInflater mInflater;
    protected Context mContext;

    /**
     * Parsed with Integer.valueOf, so a non-numeric resource string throws NumberFormatException
     * in the constructor.
     */
    protected int firstScore ;
    protected int secondScore ;

    public List<T> getListData() {
        return listData;
    }

    /**
     * Stores the given list itself and refreshes; getCount then requires it to be non-null.
     */
    public void setListData(List<T> listData) {
        this.listData = listData;
        this.notifyDataSetChanged();
    }

    /**
     * Appends into the current list, which may be one a caller passed to setListData.
     */
    public void addListData(List<T> listData){
        this.listData.addAll(listData);
        this.notifyDataSetChanged();
    }

    public DigitalBaseAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        // 前两档分数
        firstScore = Integer.valueOf(mContext.getResources().getString(R.string.voice_score_first));
        secondScore = Integer.valueOf(mContext.getResources().getString(R.string.voice_score_second));
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public T getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getBaseView(position,convertView,parent);
    }

    /**
     * Subclasses create or rebind the row view for position here.
     */
    protected abstract View getBaseView(int position, View convertView, ViewGroup parent);


}
