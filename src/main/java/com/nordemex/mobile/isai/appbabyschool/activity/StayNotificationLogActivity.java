/*
 * Shows one day's stay-notification records from the API, either for one class picked in a
 * right-side sliding menu or for the whole school. The activity hosts the sliding menu itself by
 * forwarding content-view, menu, state and key calls to a SlidingActivityHelper, which has to
 * exist before any setContentView call. Tab switches, day buttons, the date picker, class picks,
 * pull-to-refresh, load-more and new intents all end in refreshList. refreshList reads the shared
 * calendar, target and tab flag, requests a page on an IO thread and fills the adapter on the main
 * thread. Paging state is mListStartIndex, reset on a fresh load and advanced by each page
 * received.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.StayNotificationLogListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.StayNotifyItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StayNotificationLogActivity extends BaseActivity implements SlidingActivityBase, BaseFragment
        .OnFragmentInteractionListener, View.OnClickListener, PickMsgTargetListFragment.Callback {
    public static final String EXTRA_MSG_TARGET = "EXTRA_MSG_TARGET";
    /**
     * Formats the date label; SimpleDateFormat is not thread-safe, and it is only used inside
     * refreshList, which runs from UI callbacks on the main thread.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private PickMsgTargetListFragment mMainmenuList;
    private SlidingMenu mSlidingMenu;
    private SlidingActivityHelper mHelper;
    private TextView mRollCallDateTv;
    private Button mPreviousDayBtn, mNextDayBtn;
    private TextView mClassNameTv;
    private View mPickClassView;
    private XListView mList;
    private StayNotificationLogListAdapter mStayNotificationLogListAdapter;
    private Calendar mCalendar;
    /**
     * Offset sent to the API: set to 0 on a fresh load and increased by the size of each page
     * received.
     */
    private int mListStartIndex;
    /**
     * Stays 0 until the first pull-to-refresh; the touch listener treats 0 as never refreshed.
     */
    private long mLastRefreshTime;
    /**
     * The selected class; when it is null on the class tab, refreshList shows a toast instead of
     * requesting.
     */
    private MsgTarget mMsgTarget;
    private RadioGroup mTabRg;
    /**
     * True on the school tab, which sends class id 0; the field starts false, so the class tab is
     * the default.
     */
    private boolean mShowAllClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the overridden setContentView passes the view
        // to mHelper.registerAboveContentView.
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_notification_log);
        setBehindContentView(R.layout.sliding_main_menu);
        // Only a fresh start creates the menu fragment; after recreation the fragment manager has
        // already restored it, so the existing instance is looked up instead of adding a second
        // one.
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment) getSupportFragmentManager().findFragmentById(R.id
                    .main_menu_content);
        }
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        // With TOUCHMODE_NONE the menu cannot be swiped open; it opens only through showMenu or
        // toggle.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        initView();
        setHeaderTitle(getString(R.string.title_activity_stay_notification_log));
        hiddenHeaderRightBtn();
        // Starts at the current time; it must exist before onNewIntent at the end of onCreate
        // calls refreshList.
        mCalendar = Calendar.getInstance();


        // Each tab change shows or hides the class picker, sets the scope flag and reloads from
        // the first item.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.stay_notification_log_tab_class_rb:
                        mPickClassView.setVisibility(View.VISIBLE);
                        mShowAllClass = false;
                        break;
                    case R.id.stay_notification_log_tab_school_rb:
                        mPickClassView.setVisibility(View.GONE);
                        mShowAllClass = true;
                        break;
                }
                refreshList(true);
            }
        });


        mStayNotificationLogListAdapter = new StayNotificationLogListAdapter(this);
        mList.setAdapter(mStayNotificationLogListAdapter);

        // Load-more stays off until onNext receives a full page.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {  //更新最後更新時間字串
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long curTime = System.currentTimeMillis();
                        // A last refresh 150000 ms ago gives 150000 / 60000 = 2 minutes; under a
                        // minute, or no refresh yet, shows the just-now text. Returning false
                        // leaves the touch to the list.
                        if (mLastRefreshTime != 0L && curTime - mLastRefreshTime >= 60000) {//大於1分鐘
                            mList.setRefreshTime(getString(R.string
                                    .xlistview_header_before_minutes_ago_format, (((curTime - mLastRefreshTime) /
                                    60000L))));
                        } else {
                            mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }
                        break;
                }
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // Stamped when the request is started, not when it completes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mPickClassView.setOnClickListener(this);
        mPreviousDayBtn.setOnClickListener(this);
        mNextDayBtn.setOnClickListener(this);
        mRollCallDateTv.setOnClickListener(this);
        // The launching intent supplies the initial class and school and triggers the first load.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The default 0 means no school switch; only a positive id calls changeUserSchool.
            int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
            if (schoolId > 0) {
                changeUserSchool(schoolId, 0L);
            }
            // A missing extra sets mMsgTarget to null, so on the class tab the list then only
            // shows the no-class toast.
            mMsgTarget = (MsgTarget) intent.getSerializableExtra(StayNotificationLogActivity.EXTRA_MSG_TARGET);
            refreshList(true);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mPreviousDayBtn = (Button) findViewById(R.id.stay_notification_log_previous_day_btn);
        mRollCallDateTv = (TextView) findViewById(R.id.stay_notification_log_date_tv);
        mNextDayBtn = (Button) findViewById(R.id.stay_notification_log_next_day_btn);
        mPickClassView = findViewById(R.id.stay_notification_log_pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.stay_notification_log_class_name_tv);
        mList = (XListView) findViewById(R.id.stay_notification_log_list);
        mTabRg = (RadioGroup) findViewById(R.id.stay_notification_log_tab_rg);
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Falls back to the helper so views inside the sliding menu layout can also be found.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    /**
     * All three setContentView overloads end in the one that registers the view with the helper.
     */
    @Override
    public void setContentView(int id) {
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        mHelper.registerAboveContentView(v, params);
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
    }

    /**
     * Behind content goes only to the helper, never to the activity's own content.
     */
    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(v, params);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    @Override
    public void toggle() {
        mHelper.toggle();
    }

    @Override
    public void showContent() {
        mHelper.showContent();
    }

    @Override
    public void showMenu() {
        // Passes the current class id so the picker can mark it; the list is empty when no class
        // is selected yet.
        ArrayList<Long> lastTargetIds = new ArrayList<>();
        if (mMsgTarget != null) {
            lastTargetIds.add(mMsgTarget.targetId);
        }
        mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CLASS, lastTargetIds);
        mHelper.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    @Override
    public void setSlidingActionBarEnabled(boolean b) {
        mHelper.setSlidingActionBarEnabled(b);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key-up first; the activity handles it only when the helper returns
        // false.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b) return b;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onHeaderMenuClick() {
        mHelper.toggle();
    }

    @Override
    public void onCancel() {
        mHelper.showContent();
    }

    @Override
    public void onDone(ArrayList<MsgTarget> targets) {
        mHelper.showContent();
        // Only the first picked target is used; a null or empty result keeps the previous class.
        if (targets != null && targets.size() > 0) {
            mMsgTarget = targets.get(0);
        }
        if (mMsgTarget != null) {
            refreshList(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stay_notification_log_previous_day_btn:
                // Calendar.add carries over month and year, so one day back from the 1st gives the
                // last day of the previous month. The toast is cancelled so a stale message does
                // not stay on screen.
                mCalendar.add(Calendar.DATE, -1);
                Tool.cancelToastMsg();
                refreshList(true);
                break;
            case R.id.stay_notification_log_date_tv:
                DatePickerDialog datePickerDialog = new DatePickerDialog(StayNotificationLogActivity.this, new
                        DatePickerDialog
                        .OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        refreshList(true);
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.stay_notification_log_next_day_btn:
                mCalendar.add(Calendar.DATE, 1);
                Tool.cancelToastMsg();
                refreshList(true);
                break;
            case R.id.stay_notification_log_pick_class_ll:
                showMenu();
                break;
        }
    }

    private void refreshList(final boolean isNew) {
        // The class and date labels are updated even when no request is sent.
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
        }
        mRollCallDateTv.setText(sdf.format(mCalendar.getTime()));
        if (!mShowAllClass && mMsgTarget == null) {
            Tool.toastMsg(StayNotificationLogActivity.this, R.string.no_class_selected_activity_add_exam_score);
        } else {
            // Only a fresh load resets the offset and shows the progress dialog; load-more keeps
            // the current offset.
            if (isNew) {
                mListStartIndex = 0;
                showProgressDialog(R.string.loading);
            }
            final int pageItemCount = getListPageCount();
            final int maxItemCount = getListMaxCount();
            // The class id is 0 on the school tab; otherwise mMsgTarget is non-null here because
            // the null case was handled above.
            ApiHelper.getApiService().getStayNotificationRecord(getUser_2().userId, getUser_2().schoolId,
                    mShowAllClass ? 0L : mMsgTarget.targetId,
                    new QueryDate(mCalendar.getTime()), mListStartIndex,
                    pageItemCount, getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn
                    (AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<StayNotifyItem>>(getApplicationContext(), true) {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    // Stops both the refresh and load-more indicators once the stream completes.
                    onLoad();
                }

                @Override
                public void onNext(List<StayNotifyItem> stayNotifyItems) {
                    if (isNew) {
                        mStayNotificationLogListAdapter.setData(stayNotifyItems);
                    } else {
                        mStayNotificationLogListAdapter.addData(stayNotifyItems);
                    }
                    int receiveCount = stayNotifyItems.size();
                    if (receiveCount == 0) {
                        // An empty page scrolls the list back to the first item below the header.
                        mList.setSelectionAfterHeaderView();
                    }
                    // With a page size of 20, a first page of 20 items moves the offset to 20 and
                    // turns load-more on unless the adapter count reaches the maximum; a next page
                    // of 7 moves it to 27, and 7 < 20 turns load-more off.
                    mListStartIndex += receiveCount;
                    int totalCount = mStayNotificationLogListAdapter.getCount();
                    if (receiveCount < pageItemCount || totalCount >= maxItemCount) {
                        mList.setPullLoadEnable(false);
                    } else {
                        mList.setPullLoadEnable(true);
                    }
                    if (stayNotifyItems.size() == 0) {
                        Tool.toastMsg(StayNotificationLogActivity.this, R.string.no_students_activity_stay_notification_log);
                    }
                }
            });
        }
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
