/*
 * Lets the user pick up to twelve functions for the home page from the full menu of their user
 * level, and sends that choice to the server. onNewIntent reads the user's id, school and token,
 * copies the home page's current list into the selected list, and fills two grids: the selected
 * items in three columns and every offered item in four columns in select mode. Clicking an item
 * in the full grid toggles its check flag, adds it to or removes it from the selected list, and
 * renumbers that list. Saving, from the save button or the back dialog, posts menu ids with their
 * sort numbers, and only a positive result code replaces the shared home page list and closes the
 * screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.HomeMenuSettingAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.HomePageFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.MainMenuListFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.YkceUrlFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页功能管理设置
 */

public class HomeMenuSettingActivity extends BaseActivity implements View.OnClickListener{

    private CustomGridView mSelMenuGridView;
    private HomeMenuSettingAdapter mSelMenuListAdapter;
    private CustomGridView mMenuGridView;
    private HomeMenuSettingAdapter mMenuListAdapter;
    private TextView mLastEditTimeTv;
    private Button mClearBtn;
    private Button mSaveBtn;

    /**
     * Formats the stored last edit time as a four-digit year, month and day joined by slashes, in
     * the device locale.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Ordered selection; the position of each item in this list becomes its sort number, starting
     * at 1, and that is the order sent to the server.
     */
    private List<MainMenuItem> mSelectedMenuList;
    /**
     * Set on any click in the full grid or on clear, and reset in onNewIntent; it decides whether
     * back asks to save first.
     */
    private boolean mModify;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_menu_setting);
        initView();
        setHeaderTitle(getString(R.string.title_activity_home_menu_setting));
        setHeaderBgColor(R.color.app_common_color_style);
        mHeaderTitleTv.setTextColor(Color.WHITE);
        setHeaderLeftBtnBgResId(R.drawable.common_header_back_white_arrow_btn_bg);
        hiddenHeaderRightBtn();
        // Setup runs through onNewIntent so a first launch and a later intent share it; initView
        // must run before it because onNewIntent uses the views.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mClearBtn = (Button) findViewById(R.id.clear_btn);
        mLastEditTimeTv = (TextView) findViewById(R.id.last_edit_time_tv);
        mSelMenuGridView = (CustomGridView) findViewById(R.id.selected_main_menu_list);
        mMenuGridView = (CustomGridView) findViewById(R.id.total_main_menu_list);
        mSaveBtn = (Button) findViewById(R.id.save_btn);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        User user = getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        mModify = false;
        // The selected list is a copy of HomePageFragment.mHomePageMenuList holding the same item
        // objects; the home page's list is replaced only after the server accepts a save.
        // sortMainMenu sets their check flags and numbers again, as an unsaved visit may have
        // changed them.
        mSelectedMenuList = new ArrayList<>(HomePageFragment.mHomePageMenuList);
        sortMainMenu();
        // Any stored value of zero or less shows an empty label instead of a date.
        final long lastEditTimeLong = ZyoSharePrefence.getLongValue(this, "SP_KEY_LAST_EDIT_HOME_PAGE_MENU_TIME");
        if (lastEditTimeLong > 0) {
            mLastEditTimeTv.setText(getString(R.string.last_edit_home_page_menu_time_format,
                    mSdf.format(new Date(lastEditTimeLong))));
        } else {
            mLastEditTimeTv.setText("");
        }

        //selected menu list
        mSelMenuListAdapter = new HomeMenuSettingAdapter(this, false, false);
        mSelMenuListAdapter.showEmptyView(true);
        mSelMenuListAdapter.showMainMenuBackgroundColor(true);
        mSelMenuGridView.setNumColumns(3);
        mSelMenuGridView.setHaveScrollbar(false);
        mSelMenuGridView.setAdapter(mSelMenuListAdapter);

        mMenuListAdapter = new HomeMenuSettingAdapter(this, true, false);
        mMenuListAdapter.setSelectMode(true);
        mMenuGridView.setNumColumns(4);
        mMenuGridView.setHaveScrollbar(false);
        mMenuGridView.setAdapter(mMenuListAdapter);
        // Must come after both adapters exist, since it sets data on each of them.
        setUserTotalMenuList();
        mMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Set before the limit check, so a refused click still counts as a change and back
                // will ask to save.
                mModify = true;
                MainMenuItem item = (MainMenuItem) adapterView.getItemAtPosition(position);
                // With twelve items selected, clicking an unchecked item only shows a toast;
                // clicking a checked one still removes it, leaving eleven.
                if (mSelectedMenuList.size() >= 12 && !item.isCheck) {
                    Tool.toastMsg(getApplicationContext(), R.string.only_twelve_functions_can_be_selected);
                    return;
                }
                // The item is the same object as the one in the selected list when their menu ids
                // matched in setUserTotalMenuList, so remove finds it.
                item.isCheck = !item.isCheck;
                if (item.isCheck) {
                    mSelectedMenuList.add(item);
                } else {
                    mSelectedMenuList.remove(item);
                }
                // Renumbers after the change: removing B from A, B, C leaves A with sort 1 and C
                // with sort 2.
                sortMainMenu();
                mMenuListAdapter.notifyDataSetChanged();
                mSelMenuListAdapter.setData(mSelectedMenuList);
            }
        });

        mClearBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * 根据当前选中的项目进行重新排序(点击菜单项目后)
     */
    private void sortMainMenu() {
        // Numbers items 1, 2, 3 and so on in list order and marks each as checked, so the flags
        // shown in the full grid follow the selected list.
        if (mSelectedMenuList == null) return;
        int sort = 0;
        for (MainMenuItem item : mSelectedMenuList) {
            item.isCheck = true;
            sort++;
            item.sort = sort;
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming posts the list; the screen closes only when the server accepts it, and on
        // failure stays open.
        if (mModify) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.sure_to_save)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            postUserMainMenu();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaving without saving skips the server call and leaves the home
                            // page's list as it was.
                            back();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    private void back() {
        // Calls the inherited back handling directly, skipping this class's override so the save
        // dialog is not shown again.
        super.onBackPressed();
    }

    private void postUserMainMenu() {
        // Only the menu id and sort number of each selected item are sent, in list order.
        List<BodyParam.MainMenuItem> menuList = new ArrayList<>();
        for (MainMenuItem item : mSelectedMenuList) {
            BodyParam.MainMenuItem menuItem = new BodyParam.MainMenuItem();
            menuItem.menuId = item.menuId;
            menuItem.sort = item.sort;
            menuList.add(menuItem);
        }
        showProgressDialog(R.string.loading);
        BodyParam.UserMainMenu param = new BodyParam.UserMainMenu();
        param.userId = mUserId;
        param.schoolId = mSchoolId;
        param.menuList = menuList;
        param.apiToken = mApiToken;
        // The request runs on the io scheduler and its result comes back on the main thread, so
        // the toasts and list updates below run on the UI thread.
        ApiHelper.getApiService().postUserMainMenu(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(this, true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        // A null result leaves the screen open with nothing changed.
                        if (result == null) return;
                        // On a positive code the home page list is emptied and refilled in place,
                        // so any holder of that same list object sees the new selection.
                        if (result.code > 0) {
                            Tool.toastMsg(HomeMenuSettingActivity.this, R.string.save);
                            HomePageFragment.mHomePageMenuList.clear();
                            HomePageFragment.mHomePageMenuList.addAll(mSelectedMenuList);
                            HomeMenuSettingActivity.this.finish();
                        } else {
                            // Otherwise the server's message is shown and the edits stay on screen
                            // for another try.
                            Tool.toastMsg(HomeMenuSettingActivity.this, result.message);
                        }
                    }
                });
    }

    private void setUserTotalMenuList() {
        List<MainMenuItem> totalMenuList = new ArrayList<MainMenuItem>();
        User user = getUser_2();
        final Resources res = getResources();
        if ("com.android.camera".equals("com.nordemex.mobile.isai.yukuang") && user.userLevel == User.LEVEL_PARENT) {
            //使用網址連結
            totalMenuList.add(0, new MainMenuItem(R.drawable.all_menu_ic_yukuang,
                    R.string.title_fragment_yukuang_url, YkceUrlFragment.class.getName(), MainMenuItem.MENU_TYPE_YKCE_URL));
        }
        // The items of the user's level whose feature flag is on, as the side menu builds them. For a
        // level without menu arrays, or arrays whose lengths do not match, the list is empty and
        // the method returns before setting either adapter.
        List<MainMenuItem> menuItems = MainMenuListFragment.loadMenuItems(res, user);
        if (menuItems.isEmpty()) return;

        for (MainMenuItem item : menuItems) {
            // Entries whose fragment name is "logout" are not offered as home page functions.
            if (item.fragmentName.equals("logout")) continue;

            // Swaps in the home page's object with the same menu id, so the full grid shows its
            // check flag and a toggle changes the object the selected list holds.
            for (MainMenuItem selItem : HomePageFragment.mHomePageMenuList) {
                if (item.menuId == selItem.menuId) {
                    item = selItem;
                    break;
                }
            }

            totalMenuList.add(item);
        }

        // Both grids get their data only here, after the full list is built.
        mSelMenuListAdapter.setData(mSelectedMenuList);
        mMenuListAdapter.setData(totalMenuList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_btn:
                // Clearing empties the selected list, and clearChecked resets the
                // flags in the full grid, so both grids show nothing selected.
                mModify = true;
                // The full grid keeps its items; only the selection is emptied, and an empty
                // selection can still be saved.
                mSelectedMenuList.clear();
                mSelMenuListAdapter.setData(mSelectedMenuList);
                mMenuListAdapter.clearChecked();
                break;
            case R.id.save_btn:
                // Saving asks for confirmation first; cancel closes the dialog and keeps the edits
                // and the modified flag.
                if (mSelectedMenuList == null) return;
                new AlertDialog.Builder(this)
                        .setMessage(R.string.sure_to_change_home_page_menu_position)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                postUserMainMenu();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
    }
}
