package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactMeActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EventDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.HomeMenuSettingActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QuestDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBulletinActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolCalendarActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolMealActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolRegisterActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WeatherActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.CombinMsgListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.HomeMenuSettingAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgList;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.appbabyschool.vo.UserMsgStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Home page: the grid of up to 12 pinned features (chosen in HomeMenuSettingActivity) and the
 * combined list of the latest messages and bulletins.
 */
public class HomePageFragment extends BaseFragment {

    /**
     * The pinned features, in sort order. HomeMenuSettingActivity edits this same list in place,
     * so it is refilled, never replaced.
     */
    public static List<MainMenuItem> mHomePageMenuList = new ArrayList<>();

    private static final int MAX_HOME_PAGE_MENU_COUNT = 12;

    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private CustomGridView mMenuGridView;
    private HomeMenuSettingAdapter mMenuAdapter;
    private XListView mMsgList;
    private CombinMsgListAdapter mMsgListAdapter;

    private int mMsgListStartIndex;
    private long mLastRefreshTime;

    public HomePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);

        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mMenuGridView = (CustomGridView) view.findViewById(R.id.home_page_menu_grid);
        mMsgList = (XListView) view.findViewById(R.id.home_page_msg_list);

        view.findViewById(R.id.home_page_menu_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeMenuSettingActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        final MainActivity mainActivity = (MainActivity) getActivity();

        // The home page is the root page, so its left button always opens the side menu.
        mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onHeaderMenuClick();
            }
        });

        // The right sliding menu lists the accounts of the login; it is offered only when there
        // is more than one.
        List<User> users = ZyoSharePrefence.getUserInfo(mBaseActivity);
        if (users != null && users.size() > 1) {
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setText(R.string.switch_school_fragment_home_page);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            mHeaderRightBtn.setVisibility(View.VISIBLE);
            mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.setSecondaryMenu(0);
                    mainActivity.showSettingSecondaryMenu();
                }
            });
        }

        mMenuAdapter = new HomeMenuSettingAdapter(mBaseActivity, false, true);
        mMenuGridView.setNumColumns(4);
        mMenuGridView.setHaveScrollbar(false);
        mMenuGridView.setAdapter(mMenuAdapter);
        mMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainMenuItem item = (MainMenuItem) parent.getItemAtPosition(position);
                if (item == null) return;
                // Opened the same way as a side-menu item.
                mainActivity.setMainContentFragment(item.fragmentName);
                mainActivity.clearUnreadTips(item.menuId);
            }
        });

        mMsgListAdapter = new CombinMsgListAdapter(mBaseActivity, mBaseActivity.getUser_2().userLevel);
        mMsgList.setAdapter(mMsgListAdapter);
        mMsgList.setPullLoadEnable(false);
        mMsgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    long nowTime = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || nowTime - mLastRefreshTime < 60 * 1000) {
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        long deltaMinutes = (nowTime - mLastRefreshTime) / (60L * 1000L);
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, deltaMinutes));
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                return false;
            }
        });
        mMsgList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgViewHelper.interruptLongPress();
                Object obj = parent.getItemAtPosition(position);
                if (!(obj instanceof MsgSubject)) return;
                openMsg((MsgSubject) obj);
            }
        });

        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.homePageFragment = new WeakReference<HomePageFragment>(this);
        // Once the home page is shown again, a later school switch must reload it.
        MainActivity.mNeedRefreshHomePage = true;
        // HomeMenuSettingActivity may have changed the pinned list meanwhile.
        if (mMenuAdapter != null) {
            mMenuAdapter.setData(mHomePageMenuList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity.homePageFragment = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseActivity.REQUEST_CODE_REPLY_MSG && resultCode == Activity.RESULT_OK) {
            refreshList(true);
        }
    }

    /**
     * Reloads the whole page for the current user: pinned features, their unread counts and the
     * message list. Called after a school switch.
     */
    public void refreshList() {
        final User user = mBaseActivity.getUser_2();
        setHeaderTitle(user.schoolName);

        ApiHelper.getApiService().getUserMainMenu(user.userId, user.schoolId, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MainMenuItem>>(mBaseActivity, false) {
                    @Override
                    public void onNext(List<MainMenuItem> userMenuList) {
                        if (userMenuList == null) return;
                        setHomePageMenuList(user, userMenuList);
                        refreshMenuUnreadStatus(user);
                    }
                });

        refreshList(true);
    }

    /**
     * Loads the combined message list: the first page when first is true, else the next page.
     */
    public void refreshList(final boolean first) {
        if (first) {
            mMsgListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();
        User user = mBaseActivity.getUser_2();

        ApiHelper.getApiService()
                .getCombineMsgList(user.userId, user.schoolId, 0, mMsgListStartIndex, pageItemCount, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MsgList>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mMsgList.stopRefresh();
                        mMsgList.stopLoadMore();
                    }

                    @Override
                    public void onNext(MsgList msgList) {
                        if (msgList == null || msgList.msgList == null) return;
                        if (first) {
                            mMsgListAdapter.setData(msgList.msgList);
                        } else {
                            mMsgListAdapter.addData(msgList.msgList);
                        }
                        int addCount = msgList.msgList.size();
                        mMsgListStartIndex += addCount;
                        if (addCount < pageItemCount || mMsgListAdapter.getCount() >= maxItemCount) {
                            mMsgList.setPullLoadEnable(false);
                        } else {
                            mMsgList.setPullLoadEnable(true);
                        }
                    }
                });
    }

    /**
     * Turns the server's pinned menu ids into the local items of the user's menu, in sort order,
     * and remembers the latest edit time for HomeMenuSettingActivity.
     */
    private void setHomePageMenuList(User user, List<MainMenuItem> userMenuList) {
        Collections.sort(userMenuList, new Comparator<MainMenuItem>() {
            @Override
            public int compare(MainMenuItem a, MainMenuItem b) {
                return a.sort - b.sort;
            }
        });

        List<MainMenuItem> menuItems = MainMenuListFragment.loadMenuItems(getResources(), user);
        long lastEditTime = 0;
        mHomePageMenuList.clear();
        for (MainMenuItem userMenu : userMenuList) {
            if (userMenu.createTime != null && userMenu.createTime.getTime() > lastEditTime) {
                lastEditTime = userMenu.createTime.getTime();
            }
            if (mHomePageMenuList.size() >= MAX_HOME_PAGE_MENU_COUNT) continue;
            for (MainMenuItem item : menuItems) {
                if (item.menuId == userMenu.menuId && !"logout".equals(item.fragmentName)) {
                    item.isCheck = true;
                    item.sort = userMenu.sort;
                    mHomePageMenuList.add(item);
                    break;
                }
            }
        }
        if (lastEditTime > 0) {
            ZyoSharePrefence.setValue(mBaseActivity, "SP_KEY_LAST_EDIT_HOME_PAGE_MENU_TIME", lastEditTime);
        }
        mMenuAdapter.setData(mHomePageMenuList);
    }

    private void refreshMenuUnreadStatus(User user) {
        ApiHelper.getApiService().getUserMsgStatusList(user.userId, user.schoolId, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserMsgStatus>>(mBaseActivity, false) {
                    @Override
                    public void onNext(List<UserMsgStatus> userMsgStatuses) {
                        if (userMsgStatuses == null) return;
                        for (MainMenuItem item : mHomePageMenuList) {
                            item.unreadCount = 0;
                            for (UserMsgStatus status : userMsgStatuses) {
                                if (item.menuId == status.type) {
                                    item.unreadCount = status.count;
                                    break;
                                }
                            }
                        }
                        mMenuAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Messages open the reply page; bulletins open the page of their type, as in
     * SiteNotifyFragment.
     */
    private void openMsg(MsgSubject msgSubject) {
        final boolean isNew = msgSubject.isNew == 1;
        if (isNew) {
            msgSubject.isNew = 0;
        }
        Intent intent;
        if (msgSubject.msgId > 0) {
            intent = new Intent(mBaseActivity, ReplyMsgActivity.class);
            intent.putExtra(ReplyMsgActivity.EXTRA_NAME_MSG, msgSubject);
            startActivityForResult(intent, BaseActivity.REQUEST_CODE_REPLY_MSG);
        } else {
            switch (msgSubject.bulletinType) {
                case MsgSubject.BULLETIN_TYPE_WEATHER:
                    intent = new Intent(mBaseActivity, WeatherActivity.class);
                    intent.putExtra(WeatherActivity.EXTRA_NAME_WEATHER_MSG, msgSubject);
                    break;
                case MsgSubject.BULLETIN_TYPE_NEWS:
                    intent = new Intent(mBaseActivity, SchoolBulletinActivity.class);
                    intent.putExtra("EXTRA_NAME_BULLETIN_ID", msgSubject.bulletinId);
                    break;
                case MsgSubject.BULLETIN_TYPE_SCHEDULE:
                    intent = new Intent(mBaseActivity, SchoolScheduleActivity.class);
                    intent.putExtra("EXTRA_NAME_FILE_ID", msgSubject.bulletinId);
                    break;
                case MsgSubject.BULLETIN_TYPE_MEAL:
                    intent = new Intent(mBaseActivity, SchoolMealActivity.class);
                    intent.putExtra("EXTRA_NAME_FILE_ID", msgSubject.bulletinId);
                    break;
                case MsgSubject.BULLETIN_TYPE_CALENDAR:
                    intent = new Intent(mBaseActivity, SchoolCalendarActivity.class);
                    intent.putExtra("EXTRA_NAME_FILE_ID", msgSubject.bulletinId);
                    break;
                case MsgSubject.BULLETIN_TYPE_REGISTER:
                    intent = new Intent(mBaseActivity, SchoolRegisterActivity.class);
                    intent.putExtra("EXTRA_NAME_REGISTER_ID", msgSubject.bulletinId);
                    break;
                case MsgSubject.BULLETIN_TYPE_SURVEY:
                    intent = new Intent(mBaseActivity, QuestDetailActivity.class);
                    intent.putExtra("EXTRA_NAME_QUEST_ID", msgSubject.bulletinId);
                    break;
                case MsgSubject.BULLETIN_TYPE_CONTACT:
                    intent = new Intent(mBaseActivity, ContactMeActivity.class);
                    intent.putExtra("EXTRA_NAME_CONTACT_ID", msgSubject.bulletinId);
                    break;
                default:
                    intent = new Intent(mBaseActivity, EventDetailActivity.class);
                    intent.putExtra(EventDetailActivity.EXTRA_NAME_READ_BULLETIN_MSG, msgSubject);
                    break;
            }
            startActivity(intent);
        }
        if (isNew) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mMsgListAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
