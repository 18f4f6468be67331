/*
 * Backs a ListView of LoyaltyEvent rows showing name, points, date range and description, plus an
 * edit button and a give-points button. Every button press and the edit button's visibility are
 * routed to the Callback passed at construction. That callback must not be null, because getView
 * calls it on each bind. Data arrives through setData, which replaces the list, or addData, which
 * appends to it.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.LoyaltyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Loyalty events with their points and period. Each row can give the event's points, and edit
 * the event when the callback allows it.
 */
public class LoyaltyEventListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<LoyaltyEvent> mData;
    private Context mContext;
    /**
     * Asked on each bind whether editing is allowed, and told which event a pressed button belongs
     * to.
     */
    private Callback mCallback;

    public LoyaltyEventListAdapter(Context c, Callback callback) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        mCallback = callback;
    }

    /**
     * Appends to the current list; after setData that is the caller's list itself. Null input
     * throws in addAll.
     */
    public void addData(List<LoyaltyEvent> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<LoyaltyEvent> datas) {
        // Null becomes an empty list so getCount stays at zero.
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
    public LoyaltyEvent getItem(int i) {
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
            v = mInflater.inflate(R.layout.list_item_loyalty_event, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.nameTv = (TextView) v.findViewById(R.id.loyalty_event_name_tv);
            holder.pointsTv = (TextView) v.findViewById(R.id.loyalty_event_points_tv);
            holder.dateTv = (TextView) v.findViewById(R.id.loyalty_event_date_tv);
            holder.descriptionTv = (TextView) v.findViewById(R.id.loyalty_event_description_tv);
            holder.editBtn = (Button) v.findViewById(R.id.loyalty_event_edit_btn);
            holder.givePointBtn = (Button) v.findViewById(R.id.loyalty_event_give_point_btn);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final LoyaltyEvent item = getItem(i);
        holder.nameTv.setText(item.name);
        holder.pointsTv.setText(mContext.getString(R.string.loyalty_event_points_format, item.points));
        // The start and end strings are joined with " ~ " as given; a null part shows as the text
        // null.
        holder.dateTv.setText(item.startDateStr + " ~ " + item.endDateStr);
        holder.descriptionTv.setText(item.description);

        // Visibility is asked of the callback on every bind, so a change in editEnable shows once
        // the list is refreshed.
        holder.editBtn.setVisibility(mCallback.editEnable() ? View.VISIBLE : View.GONE);
        // Click listeners are replaced on every bind because a recycled view would otherwise act
        // on the event it showed before. Each listener captures this row's item.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.editEvent(item);
            }
        });
        holder.givePointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.giveEventPoint(item);
            }
        });

        return v;
    }

    class ViewHolder {
        TextView nameTv;
        TextView pointsTv;
        TextView dateTv;
        TextView descriptionTv;
        Button editBtn;
        Button givePointBtn;
    }

    /**
     * Implemented by the screen that owns the list. editEnable only controls whether the edit
     * button is shown; editEvent and giveEventPoint receive the event of the pressed row.
     */
    public interface Callback {
        void editEvent(LoyaltyEvent event);

        void giveEventPoint(LoyaltyEvent event);

        boolean editEnable();
    }
}
