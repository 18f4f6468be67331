/*
 * Supplies the rows of a search dialog list in which each row shows a contact book status as an
 * icon and a name. Items are the contact book activity's nested status type, read through resId
 * and name. Rows are recycled through a ViewHolder kept in the view tag. The list can be replaced
 * with setData, appended to with addAll or emptied with clear.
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
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchListDialogAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Never null after construction, because the constructor and setData both fall back to an
     * empty ArrayList.
     */
    private List<EBabyContactBookActivity.ContactBookStatus> mData;

    private Context mContext;


    public SearchListDialogAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();

        mContext = context;
    }


    @Override
    public int getCount() {
        return mData.size();
    }


    @Override
    public EBabyContactBookActivity.ContactBookStatus getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // Inflate the layout
            convertView = mInflater.inflate(R.layout.list_item_search_list_dialog, parent, false);

            // Cache view holder
            holder = new ViewHolder();
            convertView.setTag(holder);

            // Wire widgets
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.contact_book_status_iv);
            holder.statusName = (TextView) convertView.findViewById(R.id.contact_book_status_name_tv);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }


        // Data binding
        EBabyContactBookActivity.ContactBookStatus item = getItem(position);
        // resId goes straight to setImageResource, so it must name a drawable resource.
        holder.statusIcon.setImageResource(item.resId);
        holder.statusName.setText(item.name);


        return convertView;
    }


    /**
     * The raw List is stored unchecked, so its elements must be contact book status objects;
     * getView casts them when it reads them.
     */
    public void setData(List data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // Stores the caller's list itself, so clear and addAll later modify that same list.
            mData = data;
        }

        notifyDataSetChanged();
    }


    /**
     * Empties the list in place but does not notify, so the view changes only after a later
     * setData, addAll or notifyDataSetChanged.
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
        }
    }


    public void addAll(List data) {
        if (mData != null) {
            // data must not be null, because addAll on a null collection throws.
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }


    class ViewHolder {

        ImageView statusIcon;

        TextView statusName;
    }
}
