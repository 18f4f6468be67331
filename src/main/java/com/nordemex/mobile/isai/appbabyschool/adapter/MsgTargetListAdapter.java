/*
 * Backs a checkable list of message targets that a name search or class filter narrows by setting
 * each item's isHidden flag instead of removing it. getCount and getItem count only visible items,
 * so positions refer to visible rows. Checks live in each item's isChecked flag, set by row clicks
 * and the bulk methods, and getCheckedList reads them from every item, hidden or not.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * 發送訊息清單配接器
 * 單選或多選 checkbox
 */

public class MsgTargetListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<MsgTarget> mRawData = new ArrayList<>();
    /**
     * When true, a row click first clears every item's check, hidden ones included.
     */
    private boolean mIsSingleChecked;

    public MsgTargetListAdapter(Context context, boolean multiChecked) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The boolean passed in is stored directly as the single-check flag.
        mIsSingleChecked = multiChecked;
    }

    public void setIsSingleChecked(boolean isSingleChecked){
        mIsSingleChecked = isSingleChecked;
        notifyDataSetChanged();
    }

    public void search(String keyword){
        // keyword must be non-null; both it and each name are lowercased, so "ann" keeps "Joanna"
        // visible, and an empty keyword shows all.
        keyword = keyword.toLowerCase();
        boolean isEmptyKeyword = TextUtils.isEmpty(keyword);

        for (MsgTarget mt : mRawData){
            mt.isHidden = !isEmptyKeyword && (mt.targetName.toLowerCase().indexOf(keyword) <= -1);
        }
        notifyDataSetChanged();
    }

    public void filterByClass(List<Long> classId){
        // Each call rewrites isHidden for all items, replacing an earlier search rather than
        // narrowing it. Null, empty, or an id of -1 shows all; otherwise an item stays visible
        // when any id is in its schoolCourseId, e.g. [3, 7] keeps an item with course 7.
        for (MsgTarget mt : mRawData){
            if (classId == null || classId.size() == 0) {
                mt.isHidden = false;
            } else {
                mt.isHidden = true;
                for (long cId : classId) {
                    if (cId == -1L || mt.schoolCourseId.contains(cId)) {
                        mt.isHidden = false;
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void filterByClass(long classId) {
        for (MsgTarget mt : mRawData) {
            mt.isHidden = true;

            if (classId == -1L || mt.schoolCourseId.contains(classId)) {
                mt.isHidden = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<MsgTarget> data){
        if (data == null){
            mRawData = new ArrayList<>();
        } else {
            // The caller's list is kept, not copied, so clearData empties that same list.
            mRawData = data;
        }
        notifyDataSetChanged();
    }

    public ArrayList<MsgTarget> getCheckedList(){
        ArrayList<MsgTarget> result = new ArrayList<>();
        // Hidden items are scanned too, so a checked item stays in the result after a filter hides
        // it.
        for (MsgTarget mt : mRawData){
            if (mt.isChecked) {
                result.add(mt);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (MsgTarget mt : mRawData){
            if (!mt.isHidden){
                count++;
            }
        }
        return count;
    }

    @Override
    public MsgTarget getItem(int position) {
        int index = 0;
        // Counts only unhidden items: with flags false, true, false, position 1 returns the third
        // item; a position at or past the visible count returns null.
        for (MsgTarget mt : mRawData){
            if (!mt.isHidden) {
                if (index == position){
                    return mt;
                }
                index++;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_target, parent, false);
            // Attached once per inflated row; the position comes from the tag at click time
            // because a recycled row is rebound to other positions.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In single-check mode a click on the checked item clears it and then toggles
                    // it back, so it stays checked.
                    if (mIsSingleChecked){
                        for (MsgTarget mt : mRawData) {
                            mt.isChecked = false;
                        }
                    }

                    MsgTarget t = getItem((int) v.getTag());
                    t.isChecked = !t.isChecked;
                    notifyDataSetChanged();
                }
            });
        }
        convertView.setTag(position);
        MsgTarget target = getItem(position);

        CheckBox cb = (CheckBox) convertView.findViewById(R.id.target_cb);
        TextView name = (TextView) convertView.findViewById(R.id.target_name);

        cb.setChecked(target.isChecked);
        name.setText(target.targetName);

        return convertView;
    }

    public void unCheckAll(){
        for (MsgTarget mt : mRawData) {
            // only not hidden items
            if (!mt.isHidden) {
                mt.isChecked = false;
            }
        }
    }

    public boolean checkAll(){
        // If any visible item is unchecked, all visible items are checked and true is returned;
        // otherwise all visible are unchecked and false is returned, including when none are
        // visible.
        boolean isCheckAll = false;

        for (MsgTarget mt : mRawData) {
            if (!mt.isHidden && !mt.isChecked) {
                isCheckAll = true;
                break;
            }
        }

        for (MsgTarget mt : mRawData) {
            // only not hidden items
            if (!mt.isHidden) {
                mt.isChecked = isCheckAll;
            }
        }
        notifyDataSetChanged();
        return isCheckAll;
    }

    public void checkAll(boolean isChecked){
        for (MsgTarget mt : mRawData) {
            mt.isChecked = isChecked;
        }
        notifyDataSetChanged();
    }

    public boolean isAllChecked(){
        // If every item is hidden, no unchecked visible item is found and the result is true.
        if (mRawData == null || mRawData.size() == 0){
            return false;
        }

        boolean isAllChecked = true;
        for (MsgTarget mt : mRawData){
            if (!mt.isHidden && !mt.isChecked){
                isAllChecked = false;
                break;
            }
        }
        return isAllChecked;
    }

    public void clearData(){
        mRawData.clear();
        notifyDataSetChanged();
    }

}
