/*
 * Renders read-only roll-call records, one row per RollCallItem, with course and nickname, a
 * status icon and label, a note shown only when non-empty, and a timestamp shown only when the
 * adapter was built with showArrivedTime. Rows alternate background colour by position. Positions
 * map directly onto mData indexes, and setData keeps the caller's list by reference.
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

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.RollCallItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClassRollCallLogListAdapter extends BaseAdapter {
    /**
     * The embedded newline prints the month/day on one line and the 24-hour time on a second line,
     * using the device's default locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd\nHH:mm", Locale.getDefault());
    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<RollCallItem> mData = new ArrayList<RollCallItem>();
    /**
     * Fixed at construction; it decides only whether the time view is shown, not whether the time
     * is formatted.
     */
    private boolean mShowArrivedTime;

    public ClassRollCallLogListAdapter(Context context, boolean showArrivedTime) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mShowArrivedTime = showArrivedTime;
    }

    public void addData(List<RollCallItem> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void setData(List<RollCallItem> list) {
        if (list == null) {
            mData = new ArrayList<RollCallItem>();
        } else {
            mData = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RollCallItem getItem(int i) {
        // No filtering is done here, so position i is simply index i and must lie in range.
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_roll_call_log, viewGroup, false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.statusIv = (ImageView) view.findViewById(R.id.roll_call_log_item_status_iv);
            viewHolder.nameTv = (TextView) view.findViewById(R.id.roll_call_log_item_name_tv);
            viewHolder.statusTv = (TextView) view.findViewById(R.id.roll_call_log_item_status_tv);
            viewHolder.timeTv = (TextView) view.findViewById(R.id.roll_call_log_item_time_tv);
            viewHolder.noteTv = (TextView) view.findViewById(R.id.class_roll_call_log_note_tv);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        RollCallItem item = getItem(i);
        // The colour is set on every bind because a recycled row keeps its old background;
        // position 0 gets white, position 1 gets msg_read_status_item_bg, and so on.
        if (i % 2 == 0) {
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.msg_read_status_item_bg));
        }

        viewHolder.nameTv.setText(TextUtils.concat(item.courseName, "-", item.nickname));

        // Formatted on every bind, even when mShowArrivedTime later hides the view.
        viewHolder.timeTv.setText(sdf.format(item.rollCallTime));

        // As in the editable list, 0 is taken as unset and written back into the item as NONE.
        if (item.rollCallStatus == 0) {
            item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_NONE;
        }

        // Reset on every bind because the NONE case below makes the icon INVISIBLE, and a recycled
        // row would otherwise keep it hidden; INVISIBLE still keeps the icon's space, so the text
        // columns stay aligned.
        viewHolder.statusIv.setVisibility(View.VISIBLE);
        if (item.rollCallStatus > 0) {
            switch (item.rollCallStatus) {
                case RollCallItem.ROLL_CALL_STATUS_NONE:
                    viewHolder.statusIv.setVisibility(View.INVISIBLE);
                    viewHolder.statusTv.setText(R.string.roll_call_status_none);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_ARRIVED:
                    viewHolder.statusIv.setImageResource(R.drawable.ic_roll_call_status_arrived);
                    viewHolder.statusTv.setText(R.string.roll_call_status_arrived);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_NO_SHOW:
                    viewHolder.statusIv.setImageResource(R.drawable.ic_roll_call_status_no_show);
                    viewHolder.statusTv.setText(R.string.roll_call_status_no_show);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_LATE:
                    viewHolder.statusIv.setImageResource(R.drawable.ic_roll_call_status_late);
                    viewHolder.statusTv.setText(R.string.roll_call_status_late);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_SICK:
                    viewHolder.statusIv.setImageResource(R.drawable.ic_roll_call_status_sick);
                    viewHolder.statusTv.setText(R.string.roll_call_status_sick);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_PERSONAL:
                    viewHolder.statusIv.setImageResource(R.drawable.ic_roll_call_status_personal);
                    viewHolder.statusTv.setText(R.string.roll_call_status_personal);
                    break;
            }
        }
        // A null or empty note removes the view entirely (GONE), so rows without notes take no
        // extra height.
        viewHolder.noteTv.setVisibility(TextUtils.isEmpty(item.note) ? View.GONE : View.VISIBLE);
        viewHolder.noteTv.setText(item.note);
        // Applied on every bind, so every row follows the flag given to the constructor.
        viewHolder.timeTv.setVisibility((mShowArrivedTime) ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Holds the five row widgets as the row's tag so recycled rows need no lookups.
     */
    static class ViewHolder {
        ImageView statusIv;
        TextView nameTv;
        TextView statusTv;
        TextView timeTv;
        TextView noteTv;
    }
}
