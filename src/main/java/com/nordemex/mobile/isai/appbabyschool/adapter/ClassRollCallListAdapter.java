/*
 * Backs an editable roll-call list in which each row shows a nickname, a status radio group and a
 * note field, and every edit is written straight into the RollCallItem objects held in mData.
 * search only flags items as hidden, and getCount and getItem skip those flags, so list positions
 * count visible rows only. checkAll sets every status in bulk, and getData returns the same list,
 * edits included, to the caller. Each mutator calls notifyDataSetChanged so the ListView rebinds.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.RollCallItem;

import java.util.ArrayList;
import java.util.List;

// Roll call status codes: 1 none, 2 arrived, 3 no show, 4 late, 5 sick, 6 personal leave
public class ClassRollCallListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * setData stores the caller's list itself, so changes made through this adapter and by the
     * caller show up in both.
     */
    private List<RollCallItem> mData = new ArrayList<RollCallItem>();

    public ClassRollCallListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Matching is a case-insensitive substring test on nickname, and strSearch must not be null
     * because toLowerCase is called on it; for example, key "an" keeps "Anna" visible and hides
     * "Bob", while an empty key clears every hidden flag.
     */
    public void search(String strSearch) {
        final String key = strSearch.toLowerCase();
        final boolean blankKey = TextUtils.isEmpty(key);
        for (RollCallItem item : mData) {
            // indexOf returns -1 when the key is absent, so "<= -1" means no match and the item is
            // hidden.
            item.isHidden = (blankKey) ? false : item.nickname.toLowerCase().indexOf(key) <= -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list is current, which after setData is the caller's own list.
     */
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

    public List<RollCallItem> getData() {
        return mData;
    }

    /**
     * Applies to hidden items too, so a filtered view still changes every item: true gives ARRIVED
     * and false gives NONE.
     */
    public void checkAll(boolean checked) {
        for (RollCallItem item : mData) {
            if (checked) {
                item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_ARRIVED;
            } else {
                item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_NONE;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Walks the whole list on each call and counts only items whose isHidden is false.
        int visibleCount = 0;
        for (RollCallItem item : mData) {
            visibleCount += (item.isHidden) ? 0 : 1;
        }
        return visibleCount;
    }

    @Override
    public RollCallItem getItem(int i) {
        // Maps a visible position to its item by counting only non-hidden entries; with hidden
        // flags [false, true, false], i = 1 skips the second entry and returns the third, and an i
        // at or past the visible count returns null.
        int visibleIndex = 0;
        for (RollCallItem item : mData) {
            if (!item.isHidden) {
                if (visibleIndex == i) {
                    return item;
                } else {
                    visibleIndex++;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the visible position, so the same item can get a different id after a search.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_roll_call, viewGroup, false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tv = (TextView) view.findViewById(R.id.roll_call_item_name_tv);
            viewHolder.rg = (RadioGroup) view.findViewById(R.id.roll_call_item_status_rg);
            viewHolder.noteEt = (EditText) view.findViewById(R.id.roll_call_note_et);
            // Attached once per inflated row; it reads the item from the group's tag, so on a
            // recycled row it updates whichever item is bound now.
            viewHolder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int index) {
                    RollCallItem item = (RollCallItem) radioGroup.getTag();
                    switch (index) {
                        case R.id.roll_call_item_status_arrived_rb:
                            item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_ARRIVED;
                            break;
                        case R.id.roll_call_item_status_late_rb:
                            item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_LATE;
                            break;
                        case R.id.roll_call_item_status_no_show_rb:
                            item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_NO_SHOW;
                            break;
                        case R.id.roll_call_item_status_none_rb:
                            item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_NONE;
                            break;
                        case R.id.roll_call_item_status_personal_rb:
                            item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_PERSONAL;
                            break;
                        case R.id.roll_call_item_status_sick_rb:
                            item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_SICK;
                            break;
                    }
                }
            });
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        RollCallItem item = getItem(i);
        viewHolder.tv.setText(item.nickname);
        // The tag is set before rg.check runs below, so the change event that check fires writes
        // into the item being shown and not into the row's previous item.
        viewHolder.rg.setTag(item);
        // The tag is set before setText so that a text change reported while the row is rebound
        // lands on the newly bound item.
        viewHolder.noteEt.setTag(item);
        viewHolder.noteEt.setText(item.note);

        // The watcher reads the item from the EditText's tag when the text changes, rather than
        // capturing item, so typing updates the item the row currently shows.
        final TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                RollCallItem rollCallItem = (RollCallItem) viewHolder.noteEt.getTag();
                rollCallItem.note = s.toString();
            }
        };
        viewHolder.noteEt.removeTextChangedListener(tw);
        viewHolder.noteEt.addTextChangedListener(tw);

        // A status of 0 is treated as unset and is stored back into the item as NONE, which makes
        // the "none" button checked.
        if (item.rollCallStatus == 0) {
            item.rollCallStatus = RollCallItem.ROLL_CALL_STATUS_NONE;
        }
        // A status that matches no case leaves the group's checked button as it was.
        if (item.rollCallStatus > 0) {
            switch (item.rollCallStatus) {
                case RollCallItem.ROLL_CALL_STATUS_NONE:
                    viewHolder.rg.check(R.id.roll_call_item_status_none_rb);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_ARRIVED:
                    viewHolder.rg.check(R.id.roll_call_item_status_arrived_rb);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_NO_SHOW:
                    viewHolder.rg.check(R.id.roll_call_item_status_no_show_rb);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_LATE:
                    viewHolder.rg.check(R.id.roll_call_item_status_late_rb);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_SICK:
                    viewHolder.rg.check(R.id.roll_call_item_status_sick_rb);
                    break;
                case RollCallItem.ROLL_CALL_STATUS_PERSONAL:
                    viewHolder.rg.check(R.id.roll_call_item_status_personal_rb);
                    break;
            }
        }
        return view;
    }

    /**
     * Cached on the row as its tag so recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        TextView tv;
        RadioGroup rg;
        EditText noteEt;
    }
}
