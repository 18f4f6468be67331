/*
 * Shows a checkable list of students. Tapping a row toggles its item's isChecked, and a checked
 * row shows an EditText whose text is written back into the item's note. Each recycled row carries
 * its current position as its tag. Its EditText carries one MyTextWatcher as its tag, and getView
 * points that watcher at the row's current item. validCheck brings the check icon and the editor
 * in line with the item, from both getView and the click handler. requestFocuse marks one position
 * whose editor takes focus on its next bind.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.StayNotifyItem;

import java.util.ArrayList;
import java.util.List;

public class StayNotifyListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<StayNotifyItem> mData;
    private final Context mContext;
    private final Callback mCallback;

    /**
     * -1 means no focus request is pending. getView resets it to -1 once the request is used.
     */
    private int mRequestFocusePosition;

    public StayNotifyListAdapter(Activity context,
                                 Callback callback) {
        mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
        mCallback = callback;
        mRequestFocusePosition = -1;
    }

    /**
     * The redraw makes getView run for the requested position, which takes focus there exactly
     * once.
     */
    public void requestFocuse(int position) {
        mRequestFocusePosition = position;
        notifyDataSetChanged();
    }


    public void addData(List<StayNotifyItem> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<StayNotifyItem> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // Kept by reference, so getData returns the same list and the caller sees the
            // isChecked and note changes made through the rows.
            mData = data;
        }
        notifyDataSetChanged();
    }

    public List<StayNotifyItem> getData() {
        return mData;
    }

    /**
     * Changes the model only and relies on the redraw to update the check icons and editors.
     */
    public void checkAll(boolean isChecked) {
        for (StayNotifyItem item : mData) {
            item.isChecked = isChecked;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public StayNotifyItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * indexOf compares with equals and returns -1 when the item is not in the list.
     */
    private int getPositionByItem(StayNotifyItem item) {
        return mData.indexOf(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_stay_notify,
                parent, false);
            // Attached once per inflated row. It reads the position from the tag at click time
            // because the row is reused for other positions.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    StayNotifyItem item = getItem(position);
                    // Toggles the model, then updates only this row's views without redrawing the
                    // whole list.
                    item.isChecked = !item.isChecked;

                    ImageView checkIv = (ImageView) v.findViewById(R.id.stay_notify_item_check_iv);
                    EditText et = (EditText) v.findViewById(R.id.stay_notify_item_reason_et);

                    validCheck(item, checkIv, et);
                }
            });

            EditText et = (EditText) convertView.findViewById(R.id.stay_notify_item_reason_et);
            // One watcher per inflated row, kept as the editor's tag, so later binds retarget it
            // instead of stacking more listeners on the same EditText.
            MyTextWatcher myTextWatcher = new MyTextWatcher();
            et.setTag(myTextWatcher);
            et.addTextChangedListener(myTextWatcher);
        }

        StayNotifyItem item = getItem(position);
        // Must be set on every bind so that a click resolves to the position the row shows now.
        convertView.setTag(position);

        ImageView checkIv = (ImageView) convertView.findViewById(R.id.stay_notify_item_check_iv);
        TextView nameTv = (TextView) convertView.findViewById(R.id.stay_notify_item_name_tv);
        EditText et = (EditText) convertView.findViewById(R.id.stay_notify_item_reason_et);
        // The watcher is retargeted before validCheck calls setText. The resulting
        // afterTextChanged therefore writes the note back onto the current item, not the item this
        // row showed before.
        MyTextWatcher oldWatcher = (MyTextWatcher) et.getTag();
        if (oldWatcher != null) {
            oldWatcher.setItem(item);
        }
        nameTv.setText(item.nickname);

        validCheck(item, checkIv, et);

        // Compared, then reset, so focus is requested only on the first bind of that position
        // after requestFocuse.
        if (mRequestFocusePosition == position) {
            et.requestFocus();
            mRequestFocusePosition = -1;
        }

        return convertView;
    }

    /**
     * Unchecking hides the editor with INVISIBLE, which keeps its space so the row height does not
     * change. The note stays on the item. A checked item with a null note gets empty text, and the
     * watcher then stores "" as its note.
     */
    private void validCheck(StayNotifyItem item, ImageView checkIv, EditText et) {
        if (item.isChecked) {
            checkIv.setImageResource(R.drawable.btn_check_common2_c);

            et.setVisibility(View.VISIBLE);
            et.setText(item.note);
        } else {
            checkIv.setImageResource(R.drawable.btn_check_common_n);

            et.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies every text edit into the item it currently points at. mmItem stays null until the
     * row's first bind.
     */
    class MyTextWatcher implements TextWatcher {

        StayNotifyItem mmItem;

        public void setItem(StayNotifyItem item) {
            mmItem = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips edits made before the watcher has an item.
            if (mmItem != null) {
                mmItem.note = s.toString();
            }
        }
    }

    /**
     * Hooks supplied by the host Activity and held in mCallback.
     */
    public interface Callback {
        void scrollToTop(int pos);
        void hideKeyboard();
    }

}
