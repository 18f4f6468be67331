/*
 * Shows the saved communication-book entries of one class or group for a chosen day, with a
 * collapsible month calendar and a sliding side menu for picking the class. onCreate wires the
 * views and then calls onNewIntent, which reads the target and calls refreshStructList. That
 * request selects the first structure and calls refreshCalendar, which loads the month's dates
 * into the static mCommBookDates, redraws the calendar and, on completion, calls refreshList to
 * load the day's entries. The selected day lives in mCalendar, which the buttons, the calendar
 * callbacks and both queries share. All sliding-menu behaviour goes through mHelper, which must
 * exist before any setContentView call.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.haibin.calendarview.CalendarView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.CommBookListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CommBookCalendarView;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookStruct;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 聯絡簿歷史記錄
 */
public class CommBookLogActivity extends BaseActivity
        implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, View.OnClickListener, PickMsgTargetListFragment.Callback {
    /**
     * Selected class or group, passed in as a Serializable extra; onNewIntent reads it from the
     * intent it receives.
     */
    public static final String EXTRA_MSG_TARGET = "EXTRA_MSG_TARGET";
    /**
     * Dates that have entries in the month last fetched by refreshCalendar; replaced on each
     * non-null response and set to null in onDestroy. It is static so other classes can read it
     * without a reference to this activity.
     */
    public static List<CommBookCalendar> mCommBookDates;

    /**
     * Date-bar label: year/month/day followed by the weekday name in parentheses, in the device
     * locale.
     */
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());
    /**
     * Calendar header as short month name plus year, fixed to English whatever the device
     * language.
     */
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
    private XListView mList;
    private SlidingMenu mSlidingMenu;
    private PickMsgTargetListFragment mMainmenuList;

    private RelativeLayout mDateBar;
    private TextView mDateTv;
    private LinearLayout mCalendarLl;
    private TextView mCalendarDateTv;
    /**
     * Selected day. Its year and 0-based month drive the month query, and its full date drives the
     * list query.
     */
    private Calendar mCalendar;
    private ImageView mPrevBtn, mNextBtn;
    private CalendarView mCalendarView;
    /**
     * Expand animator from 0 to the calendar's measured height; built once in the pre-draw
     * listener in onCreate.
     */
    private ValueAnimator mAnimator;

    private View mPickClassView;
    private TextView mClassNameTv;

    private MsgTarget mMsgTarget;

    private CommBookListAdapter mCommBookListAdapter;

    private View mPickStructView;
    private TextView mStructNameTv;
    private List<CommBookStruct> mCommBookStructList;
    /**
     * Selected structure; its id filters the list query, and 0 is sent while it is null.
     */
    private CommBookStruct mCommBookStruct;
    private SlidingActivityHelper mHelper;
    /**
     * Time of the last pull-to-refresh; 0 means the list has never been refreshed.
     */
    private long mLastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before setContentView because the overridden setContentView passes
        // the view to mHelper.registerAboveContentView.
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_book_log);
        setBehindContentView(R.layout.sliding_main_menu);
        //側邊欄 班級或群組清單
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
        }
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(1);
        mSlidingMenu.setTouchModeAbove(2);

        initView();
        setHeaderTitle(getString(R.string.title_activity_contact_book_log));
        hiddenHeaderRightBtn();

        mCalendar = Calendar.getInstance();
        // Tapping an entry passes the adapter's whole list to the edit screen through a static
        // field, along with the tapped index and the name of the calling screen.
        mCommBookListAdapter = new CommBookListAdapter(this, false, new CommBookListAdapter.Callback() {
            @Override
            public void onItemClick(int position, SchoolRecordCommBook v) {
                CommBookEditActivity.mCommBookList = mCommBookListAdapter.getData();
                Intent intent = new Intent(CommBookLogActivity.this, CommBookEditActivity.class);
                intent.putExtra("EXTRA_NAME_SELECTED_INDEX", position);
                intent.putExtra("EXTRA_NAME_COMM_BOOK_FEATURE_USING", "CommBookLogActivity");
                startActivity(intent);
            }
        });

        mList.setAdapter(mCommBookListAdapter);
        mList.setPullLoadEnable(false);
        // On ACTION_DOWN the refresh-time label is set before the pull starts. Returning false
        // lets XListView still handle the touch.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 顯示上次刷新的時間
                    long currentTime = System.currentTimeMillis();
                    // Example: last refresh 150000 ms ago gives 150000/60/1000 = 2 minutes. Under
                    // 60 s, or with no refresh yet, the label shows "just now".
                    if (mLastRefreshTime != 0L && currentTime - mLastRefreshTime >= 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (currentTime - mLastRefreshTime) / 60 / 1000));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the month dots, and refreshCalendar's onCompleted then reloads
                // the list; refreshList's onCompleted calls onLoad to stop the header.
                refreshCalendar();
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });

        /** 月曆 */
        mCalendarView.setMonthView(CommBookCalendarView.class);
        mCalendarView.setCalendarItemHeight(Tool.transDP2PX(this, 45));
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The callback month is 1-based and Calendar.MONTH is 0-based. If the month
                // already matches, as after the prev/next buttons have moved mCalendar, the chosen
                // day is kept. Otherwise the day resets to the 1st: with mCalendar in March (2)
                // and a callback of (year, 4), 4-1=3≠2, so it becomes April 1.
                if (mCalendar.get(Calendar.YEAR) != year || mCalendar.get(Calendar.MONTH) != month - 1) {
                    mCalendar.set(year, month - 1, 1);
                }
                refreshCalendar();
            }
        });
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Copies the picked day into mCalendar, reloads that day's entries and folds the
                // calendar away.
                mCalendar.setTimeInMillis(calendar.getTimeInMillis());
                refreshList();
                collapse();
            }
        });
        mCalendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
                // Days outside the displayed month are intercepted, so only days of the shown
                // month can be selected.
                return !calendar.isCurrentMonth();
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {
            }
        });
        // Runs once: the listener removes itself, then measures the calendar with unbounded specs
        // to get its full natural height for the expand animation.
        mCalendarLl.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mCalendarLl.getViewTreeObserver().removeOnPreDrawListener(this);
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mCalendarLl.measure(widthSpec, heightSpec);
                mAnimator = slideAnimator(0, mCalendarLl.getMeasuredHeight());
                return true;
            }
        });

        mPickClassView.setOnClickListener(this);
        mDateBar.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mPickStructView.setOnClickListener(this);
        // The launch intent is handled by the same path as later intents, which starts the first
        // struct, calendar and list load.
        onNewIntent(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
            // A school id of 0, or a missing extra, leaves the user's school unchanged.
            if (schoolId > 0) {
                changeUserSchool(schoolId, 0L);
            }
            // Null when the extra is absent; refreshStructList then only shows the "no class
            // selected" toast.
            mMsgTarget = (MsgTarget) intent.getSerializableExtra(EXTRA_MSG_TARGET);
            // 首次初始化會調用 onNewIntent
            refreshStructList();
        }
    }

    @Override
    public void initView() {
        super.initView();
        mDateBar = (RelativeLayout) findViewById(R.id.date_bar);
        mDateTv = (TextView) findViewById(R.id.date_tv);
        mPickClassView = findViewById(R.id.comm_book_log_pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.comm_book_log_class_name_tv);
        mCalendarLl = (LinearLayout) findViewById(R.id.calendar_ll);
        mCalendarDateTv = (TextView) findViewById(R.id.calendar_date_tv);
        mPrevBtn = (ImageView) findViewById(R.id.prev_month_btn);
        mNextBtn = (ImageView) findViewById(R.id.next_month_btn);
        mCalendarView = (CalendarView) findViewById(R.id.comm_book_calendar);
        mList = (XListView) findViewById(R.id.comm_book_log_list);

        mStructNameTv = (TextView) findViewById(R.id.comm_book_log_struct_name_tv);
        mPickStructView = findViewById(R.id.comm_book_log_pick_struct_ll);
    }

    /**
     * 重新整理月曆圓點
     */
    private void refreshCalendar() {
        // Without a target nothing is requested; a toast is shown and any refresh is stopped. The
        // month is sent 1-based, since Calendar.MONTH counts from 0.
        if (mMsgTarget == null) {
            Tool.toastMsg(this, R.string.no_class_selected);
            onLoad();
            return;
        }
        // The month is requested for the user's school and the selected target. The result arrives
        // on the main thread.
        ApiHelper.getApiService()
                .getCommBookByMonth(getUser_2().userId, getUser_2().schoolId, mMsgTarget.targetId, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<CommBookCalendar>>(this, false) {
                    @Override
                    public void onNext(List<CommBookCalendar> v) {
                        // A null response leaves the previous header and dots as they were.
                        if (v == null) return;
                        mCalendarDateTv.setText(sdf2.format(mCalendar.getTime()));
                        mCommBookDates = v;
                        mCalendarView.update();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The list reload is chained to the end of the month request, so dots and
                        // list follow the same date.
                        refreshList();
                    }
                });

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // Falls back to the helper so views inside the sliding menu layout can also be found.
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

    @Override
    public void setContentView(int id) {
        // Each content overload ends in the three-argument version, so every content view gets
        // registered with the helper.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        // The helper needs the above-content view to place it in the sliding container.
        mHelper.registerAboveContentView(v, params);
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // Behind content goes only to the helper, never into the activity's own content.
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
        // Before opening, the menu switches to class targets with the current target pre-checked,
        // or with nothing checked when no target is set.
        ArrayList<Long> checkedIds = new ArrayList<>();
        if (mMsgTarget != null) {
            checkedIds.add(mMsgTarget.targetId);
        }
        mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CLASS, checkedIds);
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
        // If the helper consumes the key-up, the activity never sees it.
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
    public void onDone(ArrayList<MsgTarget> checkedList) {
        mHelper.showContent();
        // Only the first checked target is used. A null or empty list keeps the previous target.
        if (checkedList != null && checkedList.size() > 0)
            mMsgTarget = checkedList.get(0);

        // With a target set, its name is shown and structures are reloaded, which in turn reloads
        // the calendar and the list.
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshStructList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_book_log_pick_class_ll:
                showMenu();
                break;
            case R.id.comm_book_log_pick_struct_ll:
                // With no structures loaded, a toast replaces the picker dialog.
                if (mCommBookStructList == null || mCommBookStructList.size() == 0) {
                    Tool.toastMsg(this, R.string.comm_book_no_sturct);
                } else {
                    // The dialog rows come from ArrayAdapter, which shows each structure's
                    // toString().
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(R.string.label_choose_comm_book_struct)
                            .setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, mCommBookStructList),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing a structure reloads the month dots, and the
                                            // list after them.
                                            mCommBookStruct = mCommBookStructList.get(which);
                                            mStructNameTv.setText(mCommBookStruct.name);
                                            refreshCalendar();
                                        }
                                    });
                    showAlertDialog(builder);
                }
                break;
            case R.id.date_bar:
                // Visibility alone decides the toggle: GONE means collapsed.
                if (mCalendarLl.getVisibility() == View.GONE) {
                    expand();
                } else {
                    collapse();
                }
                break;
            case R.id.next_month_btn:
                // Calendar.add clamps the day, so the 31st becomes the last day of a shorter
                // month. The calendar view is scrolled to match.
                mCalendar.add(Calendar.MONTH, 1);
                mCalendarView.scrollToNext();
                break;
            case R.id.prev_month_btn:
                mCalendar.add(Calendar.MONTH, -1);
                mCalendarView.scrollToPre();
                break;
        }
    }

    /**
     * Visibility is set first so the height growth from 0 is visible. The field animator is
     * reused, and it ends at the height measured once in onCreate.
     */
    private void expand() {
        //set Visible
        mCalendarLl.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    private void collapse() {
        // Starts from the current height, so a collapse during a partial expand shrinks from
        // wherever it is.
        int finalHeight = mCalendarLl.getHeight();
        // This local animator shadows the field, so the stored expand animator stays unchanged.
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                mCalendarLl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Each animation frame writes the animated int straight into the calendar's layout height.
     */
    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mCalendarLl.getLayoutParams();
                layoutParams.height = value;
                mCalendarLl.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void refreshStructList() {
        // Without a target only a toast is shown and nothing is requested.
        if (mMsgTarget == null)
            Tool.toastMsg(this, R.string.no_class_selected);
        else {
            // The struct request runs with a loading dialog. Its result decides whether the
            // calendar and list are loaded.
            showProgressDialog(R.string.loading);
            ApiHelper.getApiService().getCommBookStructList(mMsgTarget.targetId, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<CommBookStruct>>(this, true) {
                        @Override
                        public void onNext(List<CommBookStruct> v) {
                            mCommBookStructList = v;
                            // A null or empty result shows "no structure" in the picker and keeps
                            // it visible. The calendar and list are not reloaded.
                            if (mCommBookStructList == null || mCommBookStructList.size() == 0) {
                                mStructNameTv.setText(R.string.comm_book_no_sturct);
                                mPickStructView.setVisibility(View.VISIBLE);
                                Tool.toastMsg(CommBookLogActivity.this, R.string.comm_book_no_sturct);
                            } else {
                                if (mCommBookStructList.size() > 0) {
                                    // The first structure becomes the default. The picker is
                                    // hidden when there is exactly one, because there is nothing
                                    // to choose.
                                    mCommBookStruct = mCommBookStructList.get(0);
                                    mPickStructView.setVisibility(mCommBookStructList.size() <= 1 ? View.GONE : View.VISIBLE);
                                    mStructNameTv.setText(mCommBookStruct.name);
                                    refreshCalendar();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Refresh commBook list
     */
    private void refreshList() {
        // Class name and date labels are updated before the request, and even when no target is
        // set.
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
        }
        mDateTv.setText(sdf1.format(mCalendar.getTime()));

        if (mMsgTarget == null) {
            Tool.toastMsg(this, R.string.no_class_selected);
        } else {
            showProgressDialog(R.string.loading);
            // Queries the selected day for the target. The structure id is 0 when none is
            // selected.
            ApiHelper.getApiService().getStudentCommBookList(getUser_2().userId, mMsgTarget.targetId, new QueryDate(mCalendar.getTime()), 0, 0, mCommBookStruct == null ? 0 : mCommBookStruct.commBookStruct_id, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<SchoolRecordCommBook>>(this.getApplicationContext(), true) {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Stops the pull-to-refresh header once the list request completes.
                            onLoad();
                        }

                        @Override
                        public void onNext(List<SchoolRecordCommBook> v) {
                            // An empty result shows a "no data" toast; a non-empty one cancels any
                            // toast still on screen.
                            if (v.size() == 0) {
                                Tool.toastMsg(CommBookLogActivity.this, R.string.no_data);
                            } else {
                                Tool.cancelToastMsg();
                            }
                            ArrayList<SchoolRecordCommBook> data = new ArrayList<>();
                            // Every entry is marked disabled for this read-only screen. An entry
                            // is kept only if schoolRecordId ≤ 0 or parentId ≠ 0. Example: id 12
                            // with parentId 0 is dropped, id 12 with parentId 5 is kept, id 0 is
                            // kept.
                            for (SchoolRecordCommBook bean : v) {
                                bean.disabled = true;
                                if (bean.schoolRecordId <= 0 || bean.parentId != 0) {
                                    data.add(bean);
                                }
                            }
                            mCommBookListAdapter.setData(data);
                        }
                    });
        }

    }

    /**
     * 清除月曆資料
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static dates would otherwise outlive this activity.
        mCommBookDates = null;
    }

    /**
     * 停止 XListView 刷新與載入
     */
    private void onLoad() {
        // Both header and footer are stopped, even though load-more is disabled.
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
