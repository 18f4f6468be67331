/*
 * Shows the device's images in a grid and lets the user check up to a maximum number, starting
 * from a selection passed in the intent. mSelectedList holds the selection in pick order. Taps add
 * or remove items, refreshSort renumbers them, and the adapter redraws the checks. The done button
 * returns the list as EXTRA_NAME_SELECTED_PICS with RESULT_OK, and leaving any other way sets no
 * result here.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks several images from the gallery. The result is the whole selection in pick order,
 * including preselected items that are not in the gallery (camera shots).
 */
public class PickPicActivity extends BaseActivity {

    private GridView mGridView;
    private PickPicListAdapter mAdapter;
    private int mMaxSelectCount;
    /**
     * The selection in pick order. It can hold items that are not in the grid, and those keep
     * their place.
     */
    private ArrayList<PickPicListAdapter.Item> mSelectedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_pic);
        initView();
        setHeaderTitle(getString(R.string.pick_pic));
        setHeaderRightBtnTitle(R.string.done);
        setHeaderRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("EXTRA_NAME_SELECTED_PICS", mSelectedList);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Falls back to MAX_SELECT_COUNT when the caller gives no limit.
        mMaxSelectCount = getIntent().getIntExtra("EXTRA_NAME_MAX_SELECT_COUNT", MAX_SELECT_COUNT);
        // A missing extra starts an empty selection.
        mSelectedList = (ArrayList<PickPicListAdapter.Item>) getIntent().getSerializableExtra("EXTRA_NAME_SELECTED_IMAGE_IDS");
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<>();
        }

        mAdapter = new PickPicListAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PickPicListAdapter.Item item = mAdapter.getItem(position);
                if (item.isChecked) {
                    item.isChecked = false;
                    // Item.equals matches by imageId
                    mSelectedList.remove(item);
                } else {
                    // With a limit of 3 and 3 already chosen, a fourth tap shows the limit toast
                    // and changes nothing.
                    if (mSelectedList.size() >= mMaxSelectCount) {
                        Tool.toastMsg(PickPicActivity.this, getString(R.string.over_select_limit, mMaxSelectCount));
                        return;
                    }
                    item.isChecked = true;
                    mSelectedList.add(item);
                }
                // Renumbers after every change, so removing the first of three picks turns the
                // other two into 1 and 2.
                refreshSort();
                mAdapter.refreshItemView();
            }
        });

        // Loading comes before refreshSort because loadImageList swaps preselected entries for
        // grid items, and the numbers must be set on the objects the grid shows.
        mAdapter.setData(loadImageList());
        refreshSort();
    }

    @Override
    public void initView() {
        super.initView();
        mGridView = (GridView) findViewById(R.id.pick_pic_gv);
    }

    /**
     * Reads the gallery, newest first. A gallery image that was preselected is checked and takes
     * the place of its copy in the selection.
     */
    private List<PickPicListAdapter.Item> loadImageList() {
        List<PickPicListAdapter.Item> list = new ArrayList<>();
        // The column order here matches the indexes 0 to 2 read below.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor the grid stays empty, and the done button still returns the preselection.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            PickPicListAdapter.Item item = new PickPicListAdapter.Item();
            item.imageId = cursor.getLong(0);
            item.imgPath = cursor.getString(1);
            item.orientation = cursor.getInt(2);
            // Matches a preselected entry to this gallery row. The swap makes later check flags
            // and numbers show on the grid item itself.
            int index = mSelectedList.indexOf(item);
            if (index >= 0) {
                item.isChecked = true;
                mSelectedList.set(index, item);
            }
            list.add(item);
        }
        cursor.close();
        return list;
    }

    /**
     * sort is the 1-based position in the selection, shown on the checked thumbnails.
     */
    private void refreshSort() {
        for (int i = 0; i < mSelectedList.size(); i++) {
            mSelectedList.get(i).sort = i + 1;
        }
    }
}
