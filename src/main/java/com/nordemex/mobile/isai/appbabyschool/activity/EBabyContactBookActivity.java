/*
 * Shows a class's contact books for one day: a collapsible month calendar, a list of each
 * student's book with its status, and a bottom bar that acts on the rows the user has checked. The
 * activity opens either with a class item in the intent or with a contact book id from a push.
 * onCreate reads the user, then hands off to onNewIntent, which wires the listeners and loads
 * either the month or the book by id. mCalendar is the shared query date: the month arrows,
 * calendar taps and the push result all move it, and refreshList and refreshCalendarView read it
 * for their server queries. After each list load, checkCommonEnable decides what the header right
 * button offers, and successful submit or return requests reload the list.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.EBabyContactBookStudListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.EBabyCalendar;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableListDialog;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity itself is the click listener for the header right button, the date bar, both month
 * arrows and the status search button; onClick tells them apart by view id.
 */
public class EBabyContactBookActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the EBabyContactBookSubMenu class item, read only when the push flag is false.
     * Without it, onNewIntent returns before any listener or adapter is set up.
     */
    public static final String EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS = "EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS";
    /**
     * Boolean key. When it is true, the class is not read from the intent; it is rebuilt from the
     * server result of the by-id load.
     */
    public static final String EXTRA_NAME_FROM_PUSH = "EXTRA_NAME_FROM_PUSH";
    /**
     * Long key, read only when the push flag is true. It defaults to 0 when absent.
     */
    public static final String EXTRA_NAME_CONTACT_BOOK_ID = "EXTRA_NAME_CONTACT_BOOK_ID";

    private long mUserId;
    private String mApiToken;
    private int mSchoolId;
    /**
     * Set when the list's refresh callback fires. A value of 0 means it has never fired, and the
     * touch handler then shows the "just now" text.
     */
    private long mLastRefreshTime;

    //是否來自推播
    private boolean mFromPush;

    //推播來的聯絡簿ID
    private long mContactBookId;

    //顯示查詢聯絡簿的日期
    private TextView mDateTv;
    /**
     * Shows the month and year of mCalendar, formatted in English, above the calendar grid.
     */
    private TextView mCalendarDateTv;

    //客製化日曆容器
    private LinearLayout mCalendarLl;

    //選擇聯絡簿學生狀態
    private SearchableListDialog mDialog;

    //查詢狀態，初始值為-1
    private int mSearchContactBookStatusId = -1;

    //首次onResume不重新載入日曆
    private boolean mNeedInit;

    //选择状态图标资源
    private final int[] resIds = new int[]{
            0,
            R.drawable.ic_ebaby_contact_book_status_un_filled,
            R.drawable.ic_ebaby_contact_book_status_filled,
            R.drawable.ic_ebaby_contact_book_status_un_review,
            R.drawable.ic_ebaby_contact_book_status_return,
            R.drawable.ic_ebaby_contact_book_status_overdue,
            R.drawable.ic_ebaby_contact_book_status_un_view,
            R.drawable.ic_ebaby_contact_book_status_view
    };

    //选择状态ID
    private final int[] statusId = new int[]{
            -1,  //全部
            0,   //待填寫
            1,   //已填寫
            2,   //待審核
            5,   //退回修改
            3,   //逾期補登
            6,   //老師未查閱
            7    //老師已查閱
    };

    //选择状态名称
    private final int[] names = new int[]{
            R.string.ebaby_contact_book_status_all,  //全部
            R.string.ebaby_contact_book_status_un_filled, //待填寫
            R.string.ebaby_contact_book_status_filled,    //已填寫
            R.string.ebaby_contact_book_status_review,   //待審核
            R.string.ebaby_contact_book_status_return,   //退回修改
            R.string.ebaby_contact_book_status_overdue,  //逾期補登
            R.string.ebaby_contact_book_status_un_check, //老師未查閱
            R.string.ebaby_contact_book_status_check     //老師已查閱
    };

    //日期列
    private RelativeLayout mDateBar;
    //行事曆
    private CalendarView mCalendarView;

    //上/下個月
    private RelativeLayout mPrevBtn;
    private RelativeLayout mNextBtn;

    //選擇狀態
    private LinearLayout mSearchBtn;

    //全選按鈕
    private CheckBox mCheckAllCb;

    /**
     * Latest book from refreshList or the by-id load. The row click, checkCommonEnable, the bottom
     * bar and the submit/return requests read its contact_id and approveLimit.
     */
    private EBabyContactBook mContactBook;
    /**
     * Full, unfiltered student list from the last load. The status filter builds new lists from
     * it, so picking "all" again restores every row.
     */
    private List<EBabyContactBookStudent> mStudentList;
    private EBabyContactBookStudListAdapter mEBabyContactBookStudListAdapter;
    private XListView mList;


    //編輯共用欄位
    private boolean enableEditCommon;

    //查詢日期
    private Calendar mCalendar;

    //歷史紀錄
    private boolean isHistoryDate;

    //班級
    private EBabyContactBookSubMenu mClass;

    //手动审核列表
    private LinearLayout mCheckView;

    /**
     * Expand animator, built once in the pre-draw listener from the measured height of the
     * calendar container. expand replays it; collapse builds its own animator.
     */
    private ValueAnimator mAnimator;

    //底部审核列是否显示
    private boolean mCheckViewShowing;

    //临时联络簿日期列表
    public static List<EBabyContactBookCalendar> mContactBookDates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to run before setContentView.
        super.onCreate(savedInstanceState);
        // Only after setContentView can initView find the views.
        setContentView(R.layout.activity_ebaby_contact_book);
        initView();

        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        User mUser = getUser_2();
        // With no user, onCreate stops before onNewIntent, so nothing is wired and nothing is
        // loaded.
        if (mUser == null) {
            return;
        }
        mUserId = mUser.userId;
        mSchoolId = mUser.schoolId;
        mApiToken = mUser.apiToken.token;
        // Editing stays allowed until checkCommonEnable decides otherwise from the first loaded
        // book.
        enableEditCommon = true;

        // The launch intent goes through the same setup path as any later intent delivered to this
        // activity.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mDateBar = (RelativeLayout) findViewById(R.id.date_bar);
        mCalendarLl = (LinearLayout) findViewById(R.id.baby_calendar_view);
        mCalendarView = (CalendarView) findViewById(R.id.baby_calendar);
        mDateTv = (TextView) findViewById(R.id.date_tv);
        mCalendarDateTv = (TextView) findViewById(R.id.calendar_date_tv);
        mPrevBtn = (RelativeLayout) findViewById(R.id.prev_month_btn);
        mNextBtn = (RelativeLayout) findViewById(R.id.next_month_btn);

        mSearchBtn = (LinearLayout) findViewById(R.id.search_btn);
        mCheckAllCb = (CheckBox) findViewById(R.id.check_all_cb);
        mList = (XListView) findViewById(R.id.baby_contact_book_list);

        mCheckView = (LinearLayout) findViewById(R.id.check_view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The push flag picks the data source. With it, the book id comes from the intent; without
        // it, the class item does.
        mFromPush = intent.getBooleanExtra(EXTRA_NAME_FROM_PUSH, false);
        if (mFromPush) {
            // If the extra is missing, the id is 0.
            mContactBookId = intent.getLongExtra(EXTRA_NAME_CONTACT_BOOK_ID, 0);
        } else {
            mClass = (EBabyContactBookSubMenu) intent.getSerializableExtra(EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS);
            // A missing class item ends setup here, so mStudentList, mCalendar and every listener
            // stay unset.
            if (mClass == null) {
                return;
            }
            setHeaderTitle(mClass.subName);
        }
        // Clicks on the header right button are routed to this activity's onClick.
        setHeaderRightBtnOnClickListener(this);
        mStudentList = new ArrayList<>();
        // The query date starts at the current moment.
        mCalendar = Calendar.getInstance();

        mDateBar.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);

        // Runs once before the first draw, so the calendar container's full content height can be
        // measured for the expand animation.
        mCalendarLl.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so that it measures only once.
                        mCalendarLl.getViewTreeObserver().removeOnPreDrawListener(this);
                        //如果不初始化大小，這不到高度
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        // With UNSPECIFIED specs, the container reports its full content height no
                        // matter what its current layout size is.
                        mCalendarLl.measure(widthSpec, heightSpec);
                        // The animator grows the height from 0 to that measured value.
                        mAnimator = slideAnimator(0, mCalendarLl.getMeasuredHeight());
                        return true;
                    }
                });
        // Each month page is drawn with the EBabyCalendar view class.
        mCalendarView.setMonthView(EBabyCalendar.class);
        // Every day cell is 50dp tall, converted to pixels for this screen.
        mCalendarView.setCalendarItemHeight(Tool.transDP2PX(EBabyContactBookActivity.this, 50));
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The library's month is 1-based, while Calendar.MONTH is 0-based: library month 3
                // matches MONTH 2. The month arrows have already moved mCalendar, so for them the
                // two match and the day is kept. A swipe to a new month resets the date to day 1.
                if (mCalendar.get(Calendar.YEAR) != year || mCalendar.get(Calendar.MONTH) != month - 1) {
                    mCalendar.set(year, month - 1, 1);
                }
                // Reloads the marked dates for the month that mCalendar now holds.
                refreshCalendarView();
            }
        });
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Compares against the start of today, so only days before today count as
                // history. checkCommonEnable then locks the common fields.
                Calendar mToday = Calendar.getInstance();
                mToday.set(Calendar.HOUR_OF_DAY, 0);
                mToday.set(Calendar.MINUTE, 0);
                mToday.set(Calendar.SECOND, 0);
                mToday.set(Calendar.MILLISECOND, 0);
                isHistoryDate = calendar.getTimeInMillis() < mToday.getTimeInMillis();
                // The tapped day becomes the query date for the list load and for the date bar
                // text.
                mCalendar.setTimeInMillis(calendar.getTimeInMillis());
                refreshList();
            }
        });
        mCalendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(final com.haibin.calendarview.Calendar calendar) {
                // Returns true for days outside the shown month, so the leading and trailing days
                // from neighbouring months are intercepted and not selected.
                return !calendar.isCurrentMonth();
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {

            }
        });
        mCheckAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The animator is loaded from resources on every change, so each run starts
                    // fresh.
                    final Animator mTopToBottom = AnimatorInflater.loadAnimator(EBabyContactBookActivity.this,
                            R.animator.animator_top_80);
                    // Which books get checked depends on review rights. With rights, filter -1
                    // checks every unreviewed book, and filters 1, 2 or 3 check the books of that
                    // status; any other filter checks nothing here. Without rights, only filled
                    // books are checked.
                    if (mContactBook.approveLimit) {
                        if (mSearchContactBookStatusId == -1) {
                            //全部
                            mEBabyContactBookStudListAdapter.checkAllUnReviewedContactBook(true);
                        } else if (mSearchContactBookStatusId == 1
                                || mSearchContactBookStatusId == 2
                                || mSearchContactBookStatusId == 3) {
                            //已填寫、待審核、逾期補登
                            mEBabyContactBookStudListAdapter.checkAllContactBookByStatus(mSearchContactBookStatusId);
                        }
                    } else {
                        //無審核權限，勾選已填寫的紀錄本
                        mEBabyContactBookStudListAdapter.checkAllFilledContactBook(true);
                    }
                    List<EBabyContactBookStudent> mCheckedContactBookList = mEBabyContactBookStudListAdapter.getCheckedContactBookList();
                    // If nothing ended up checked, the bar stays hidden and mCheckViewShowing does
                    // not change.
                    if (mCheckedContactBookList == null || mCheckedContactBookList.size() == 0) {
                        return;
                    }
                    // The bar's texts and buttons are filled in before the bar slides into view.
                    initBottomView(mCheckedContactBookList);

                    mCheckViewShowing = true;
                    mTopToBottom.setTarget(mCheckView);
                    mTopToBottom.start();
                } else {
                    // Unchecking while the bar is hidden does nothing. refreshList unchecks the
                    // box first, so this branch may already hide the bar before refreshList makes
                    // its own check.
                    if (!mCheckViewShowing) {
                        return;
                    }
                    final Animator mBottomToTop = AnimatorInflater.loadAnimator(EBabyContactBookActivity.this,
                            R.animator.animator_bottom_80);
                    // Clears every checked row and redraws the list, so no row stays checked after
                    // the bar is hidden.
                    mEBabyContactBookStudListAdapter.clearAllCheckedList();
                    mEBabyContactBookStudListAdapter.notifyDataSetChanged();

                    mCheckViewShowing = false;
                    mBottomToTop.setTarget(mCheckView);
                    mBottomToTop.start();
                }
            }
        });

        //适配器
        mEBabyContactBookStudListAdapter = new EBabyContactBookStudListAdapter(EBabyContactBookActivity.this,
                new EBabyContactBookStudListAdapter.Callback() {
                    @Override
                    public void onStatusIconClick(EBabyContactBookStudent mStudent) {
                        // Reads the adapter's checked list after the tap. A non-empty list shows
                        // the bar if it is hidden; an empty list hides it.
                        final List<EBabyContactBookStudent> mCheckedContactBookList = mEBabyContactBookStudListAdapter.getCheckedContactBookList();
                        if (mCheckedContactBookList != null
                                && mCheckedContactBookList.size() > 0) {
                            final Animator mTopToBottom = AnimatorInflater.loadAnimator(EBabyContactBookActivity.this,
                                    R.animator.animator_top_80);
                            if (!mCheckViewShowing) {
                                mCheckViewShowing = true;
                                mTopToBottom.setTarget(mCheckView);
                                mTopToBottom.start();
                            }
                        } else {
                            final Animator mBottomToTop = AnimatorInflater.loadAnimator(EBabyContactBookActivity.this,
                                    R.animator.animator_bottom_80);
                            // The hide animation here starts no matter what mCheckViewShowing held
                            // before.
                            mCheckViewShowing = false;
                            mBottomToTop.setTarget(mCheckView);
                            mBottomToTop.start();
                        }
                        mEBabyContactBookStudListAdapter.notifyDataSetChanged();
                        // Refreshes the bar's count and buttons from the same checked list. When
                        // the list is empty, initBottomView only rewires the buttons.
                        initBottomView(mCheckedContactBookList);
                    }

                    @Override
                    public void onSubmitBtnClick(EBabyContactBookStudent mStudent) {
                        // A single student's id is sent; the confirm dialog comes first.
                        submitContactBook(mStudent);
                    }

                    @Override
                    public void onReturnBtnClick(EBabyContactBookStudent mStudent) {
                        // A return from a row always reloads the list after it succeeds.
                        showReturnDialog(mStudent, true);
                    }

                    @Override
                    public void onPassBtnClick(EBabyContactBookStudent mStudent) {
                        // Pass takes the same request path as submit, for one student.
                        submitContactBook(mStudent);
                    }
                });

        mList.setAdapter(mEBabyContactBookStudListAdapter);
        // Both pull gestures on the list are turned off.
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);

        mList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long mNow = System.currentTimeMillis();
                    // On each touch down, the header's "last refreshed" text is updated. When the
                    // refresh callback has never fired, or fired under 60000 ms ago, it shows
                    // "just now". Otherwise it shows whole minutes: 150000 ms gives 150000 / 60000
                    // = 2.
                    if (mLastRefreshTime == 0 || mNow - mLastRefreshTime < 60000L) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (mNow - mLastRefreshTime) / 60000L));
                    }
                }
                // Returning false lets the list handle the touch as usual.
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The time is stamped after the reload request starts and is read by the touch
                // handler above.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows open only after the day's book exists on the server (contact_id > 0).
                if (mContactBook.contact_id <= 0) {
                    return;
                }
                // The detail screen gets the class name, the book, the query date, the full
                // student list, the chosen row's index in that list, and the history flag.
                Intent intent = new Intent(EBabyContactBookActivity.this, EBabyContactBookDtlEditActivity.class);
                intent.putExtra("EXTRA_NAME_CLASS_NAME", mClass.subName);
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK", mContactBook);
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_DATE", mCalendar.getTime());
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_STUDENT_LIST", (Serializable) mStudentList);
                // Position 0 of the XListView is taken by its header row, so the shown row is the
                // adapter's item at position - 1. It is mapped to its index in the full list.
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_SELECTED_INDEX",
                        mStudentList.indexOf(mEBabyContactBookStudListAdapter.getItem(position - 1)));
                // On the push path, the history flag keeps whatever value it had, because only a
                // calendar tap sets it.
                intent.putExtra("EXTRA_NAME_IS_HISTORY_DATE", isHistoryDate);
                startActivity(intent);
            }
        });

        //推播進來
        if (mFromPush) {
            // The push path loads the book by id first. When that completes, the calendar month is
            // loaded for the book's issue date.
            getBabyContactBookById();
        } else {
            // The class path loads only the month marks here; onResume loads the student list.
            refreshCalendarView();
        }
    }

    /**
     * Sets the date bar, clears any selection, then queries the students for the class and
     * mCalendar's day. onNext replaces the book and the full list and resets the filter;
     * onCompleted stops the list's refresh header.
     */
    private void refreshList() {
        mDateTv.setText(sdf.format(mCalendar.getTime()));

        // Unchecking may already hide the bar through the checkbox listener, which also clears the
        // checked rows.
        mCheckAllCb.setChecked(false);

        // This hides the bar when it is still showing, for example when rows were checked one by
        // one.
        if (mCheckViewShowing) {
            final Animator mBottomToTop = AnimatorInflater.loadAnimator(EBabyContactBookActivity.this,
                    R.animator.animator_bottom_80);
            mCheckViewShowing = false;
            mBottomToTop.setTarget(mCheckView);
            mBottomToTop.start();
        }

        showProgressDialog(R.string.loading);
        // The server gets the day as yyyy/MM/dd in the default locale, while the date bar uses the
        // Taiwan pattern.
        ApiHelper.getApiService()
                .getBabyContactBookStudentList(mUserId,
                        mSchoolId,
                        mClass.subId,
                        new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(mCalendar.getTime()),
                        mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBook>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(EBabyContactBook mResult) {
                        // A null result leaves the earlier book and list in place.
                        if (mResult == null) {
                            return;
                        }
                        mContactBook = mResult;
                        mStudentList = mResult.babyContactBookStudentList;
                        // A new list is unfiltered, so the filter id and the search button title
                        // go back to "all".
                        mSearchContactBookStatusId = -1;
                        ((TextView) findViewById(R.id.search_btn_title_tv)).setText(getString(R.string.description_and_search_btn));
                        // The review flag is given to the adapter before the new rows.
                        mEBabyContactBookStudListAdapter.setApproveLimit(mResult.approveLimit);
                        mEBabyContactBookStudListAdapter.setData(mStudentList);
                        // Runs last because it reads the book and the list that were just stored.
                        checkCommonEnable();
                    }
                });
    }

    //从消息推送过来查询指定ID的联络簿
    private void getBabyContactBookById() {
        // Asks the server for one book by id. onNext rebuilds the class, title and date from it;
        // onCompleted then loads the calendar month and stops the list header.
        ApiHelper.getApiService()
                .getBabyContactBookById(mUserId,
                        mSchoolId,
                        mContactBookId,
                        mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBook>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        refreshCalendarView();
                        onLoad();
                    }

                    @Override
                    public void onNext(EBabyContactBook mResult) {
                        if (mResult == null) {
                            return;
                        }
                        // A push intent carries no class item, so the class id and name come from
                        // the book.
                        mClass = new EBabyContactBookSubMenu();
                        mClass.subId = mResult.schoolCourse_id;
                        mClass.subName = mResult.schoolCourse_nm;
                        setHeaderTitle(mClass.subName);
                        // The query date jumps to the book's issue date, so the calendar refresh
                        // in onCompleted loads that month.
                        mCalendar.setTime(mResult.issueDate);
                        // The filter id and the search title are not reset on this path.
                        mContactBook = mResult;
                        mStudentList = mResult.babyContactBookStudentList;
                        mEBabyContactBookStudListAdapter.setApproveLimit(mResult.approveLimit);
                        mEBabyContactBookStudListAdapter.setData(mStudentList);
                        checkCommonEnable();
                    }
                });
    }

    //验证查询日期逻辑
    private void checkCommonEnable() {
        // Both dates are formatted the same way, so the equality check compares calendar days and
        // ignores the time.
        String mCurDate = sdf.format(mCalendar.getTime());
        String mNowDate = sdf.format(new Date());
        // A past date, or any student in a locked status, makes the common fields view-only, and
        // the header button becomes a "check" button without an icon.
        if (isHistoryDate || !checkStudentContactBookListEnable()) {
            enableEditCommon = false;
            setHeaderRightBtnTitle(R.string.check_ebaby_contact_book_common_btn);
            showHeaderRightBtnAddIcon(false);
        } else {
            // No book exists yet for this day, so the button becomes "add" with a plus icon.
            if (mContactBook.contact_id <= 0) {
                enableEditCommon = true;
                setHeaderRightBtnTitle(R.string.add_ebaby_contact_book_btn);
                showHeaderRightBtnAddIcon(true);
                // The fill-in prompt pops up only when the queried day is today.
                if(mCurDate.equals(mNowDate)) {
                    showFilledContactBookDialog();
                }
            } else {
                // A book exists and nothing is locked, so the button edits the shared fields.
                enableEditCommon = true;
                setHeaderRightBtnTitle(R.string.edit_ebaby_contact_book_common_btn);
                showHeaderRightBtnAddIcon(false);
            }
        }
    }

    //验证联络簿状态(待审核、逾期补登、老师未查阅/已查阅状态不能编辑共用资料)
    private boolean checkStudentContactBookListEnable() {
        // An empty list returns true. The loop returns false at the first student whose status is
        // 2, 3, 6 or above.
        for (EBabyContactBookStudent mStudent : mStudentList) {
            int mStatusId = mStudent.contactStatus_id;
            if (mStatusId == 2
                    || mStatusId == 3
                    || mStatusId >= 6) {
                return false;
            }
        }
        return true;
    }

    private void showHeaderRightBtnAddIcon(boolean isAddStatus) {
        // The add state puts the plus icon left of the text with 8dp padding; the other state
        // removes the icon and the padding.
        if (isAddStatus) {
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_add);
            // setCompoundDrawables draws with the drawable's own bounds, so a 60x60 px box is set
            // first.
            drawable.setBounds(0, 0, 60, 60);
            mHeaderRightBtn.setCompoundDrawablePadding(Tool.transDP2PX(getApplicationContext(), 8));
            mHeaderRightBtn.setCompoundDrawables(drawable, null, null, null);
        } else {
            mHeaderRightBtn.setCompoundDrawablePadding(Tool.transDP2PX(getApplicationContext(), 0));
            mHeaderRightBtn.setCompoundDrawables(null, null, null, null);
        }

    }

    /**
     * Rewires the bar's three buttons, then sets the count text and which buttons show, based on
     * the status of the first checked book.
     */
    private void initBottomView(final List<EBabyContactBookStudent> mContactBookList) {
        int mStatusId = -1;
        if (mContactBookList != null && mContactBookList.size() > 0) {
            mStatusId = mContactBookList.get(0).contactStatus_id;
        }
        TextView mCountTv = (TextView) findViewById(R.id.checked_contact_book_count_tv);
        Button mSubmitBtn = (Button) findViewById(R.id.submit_contact_book_btn);
        Button mReturnBtn = (Button) findViewById(R.id.return_contact_book_btn);
        Button mPassBtn = (Button) findViewById(R.id.pass_contact_book_btn);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null makes submitContactBook send every checked id from the adapter.
                submitContactBook(null);
            }
        });
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens one return dialog per checked book, and only the last one reloads the
                // list. With 3 books checked, the dialogs for i = 0 and 1 do not refresh, and i =
                // 2 does.
                int size = mContactBookList.size();
                for (int i = 0; i < size; i++) {
                    showReturnDialog(mContactBookList.get(i), i == size - 1);
                }
            }
        });
        mPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass sends all checked ids through the same submit path as the submit button.
                submitContactBook(null);
            }
        });
        // With a null or empty list, only the listeners change; the texts and visibility stay as
        // they were.
        if (mStatusId < 0) {
            return;
        }
        if (mContactBook.approveLimit) {
            //有審核權限
            if (mStatusId == 1) {
                //已填写
                mCountTv.setText(getString(R.string.label_contact_book_total_selected_items, mContactBookList.size()));
                mSubmitBtn.setText(getString(R.string.release_ebaby_contact_book_btn));
                mSubmitBtn.setVisibility(View.VISIBLE);
                mReturnBtn.setVisibility(View.GONE);
                mPassBtn.setVisibility(View.GONE);
            } else {
                //待审核、逾期补登
                mCountTv.setText(getString(R.string.label_contact_book_total_selected_items, mContactBookList.size()));
                mSubmitBtn.setVisibility(View.GONE);
                mReturnBtn.setVisibility(View.VISIBLE);
                mPassBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Users without review rights only submit, and the count uses the submit wording.
            mCountTv.setText(getString(R.string.label_contact_book_submit_items, mContactBookList.size()));
            mSubmitBtn.setText(getString(R.string.submit_ebaby_contact_book_btn));
            mSubmitBtn.setVisibility(View.VISIBLE);
            mReturnBtn.setVisibility(View.GONE);
            mPassBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for a return reason for one student. A non-empty reason sends that student's detail id
     * as not approved. needRefreshList is passed on, so only the chosen call reloads the list.
     */
    private void showReturnDialog(final EBabyContactBookStudent mStudent, final boolean needRefreshList) {
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(EBabyContactBookActivity.this)
                .inflate(R.layout.dialog_return_contact_book, null);
        final AlertDialog mAlert = new AlertDialog
                .Builder(EBabyContactBookActivity.this, R.style.CommonDialogStyle)
                .create();
        // The dialog is shown before its content is set, and the window flags are cleared after
        // show.
        mAlert.show();
        // Clearing these flags lets the EditText in this custom content get focus and bring up the
        // keyboard, which an AlertDialog blocks by default.
        mAlert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // A touch outside does not dismiss the dialog; only the two buttons close it.
        mAlert.setCanceledOnTouchOutside(false);
        mAlert.getWindow().setContentView(mView);

        TextView mStudentNameTv = (TextView) mAlert.findViewById(R.id.student_name_tv);
        final EditText mReasonEt = (EditText) mAlert.findViewById(R.id.return_reason_et);
        Button mSubmitBtn = (Button) mAlert.findViewById(R.id.submit_btn);
        Button mCancelBtn = (Button) mAlert.findViewById(R.id.cancel_btn);

        mStudentNameTv.setText(getString(R.string.dialog_return_contact_book_student_name_format,
                mStudent.user_nm));

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mReasonEt.getText().toString();
                // An empty reason shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.please_enter_the_reason_for_the_return);
                    return;
                }
                // The dialog closes before the request starts.
                mAlert.dismiss();

                List<Integer> mDetailIdList = new ArrayList<>();
                mDetailIdList.add(mStudent.contactDetail_id);
                updateContactBookStatus(mContactBook.contact_id,
                        mDetailIdList, content, needRefreshList);
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlert.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mFromPush) {
            refreshList();
        }
        // On the first resume, setup has already loaded the month, so mNeedInit skips it. Later
        // resumes reload the month marks.
        if (mNeedInit) {
            refreshCalendarView();
        }
        mNeedInit = true;
    }

    private void showFilledContactBookDialog() {
        new AlertDialog.Builder(EBabyContactBookActivity.this)
                .setMessage(R.string.dialog_filled_ebaby_contact_book)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the edit screen with the class and the book, without the
                        // common-edit flag that the header button passes.
                        Intent mIntent = new Intent(EBabyContactBookActivity.this, EBabyContactBookEditActivity.class);
                        mIntent.putExtra("EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS", mClass);
                        mIntent.putExtra("EXTRA_NAME_EBABY_CONTACT_BOOK", mContactBook);
                        startActivity(mIntent);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn:
                // Opens the edit screen with the flag that checkCommonEnable last set.
                Intent mIntent = new Intent(EBabyContactBookActivity.this, EBabyContactBookEditActivity.class);
                mIntent.putExtra("EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS", mClass);
                mIntent.putExtra("EXTRA_NAME_EBABY_CONTACT_BOOK", mContactBook);
                mIntent.putExtra("EXTRA_NAME_ENABLE_EDIT_COMMON", enableEditCommon);
                startActivity(mIntent);
                break;
            case R.id.date_bar:
                // Visibility is the open/closed state: GONE means collapsed, and collapse sets
                // GONE when its animation ends.
                if (mCalendarLl.getVisibility() == View.GONE) {
                    expand();
                } else {
                    collapse();
                }
                break;
            case R.id.prev_month_btn:
                // mCalendar moves before the scroll, so onMonthChange finds the month already
                // matching and keeps the day.
                mCalendar.add(Calendar.MONTH, -1);
                mCalendarView.scrollToPre();
                break;
            case R.id.next_month_btn:
                mCalendar.add(Calendar.MONTH, 1);
                mCalendarView.scrollToNext();
                break;
            case R.id.search_btn:
                // The status picker is rebuilt from getStatusList each time it opens.
                mDialog = SearchableListDialog.newInstance(getStatusList());
                mDialog.setWithCustomListItem(true);
                mDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
                    @Override
                    public void onSearchableItemClicked(Object item, int position) {
                        Tool.hideKeyboard(EBabyContactBookActivity.this);
                        // Filtering first clears any checked rows and the bar.
                        mCheckAllCb.setChecked(false);
                        ContactBookStatus mStatus = (ContactBookStatus) item;
                        mSearchContactBookStatusId = mStatus.statusId;
                        // A status id of 0 or more shows only students whose contactStatus_id
                        // equals it; choosing the entry with statusId 2 shows only the status-2
                        // books. An id of -1 restores the full list.
                        if (mSearchContactBookStatusId >= 0) {
                            List<EBabyContactBookStudent> mNewStudentList = new ArrayList<>();
                            for (EBabyContactBookStudent mStudent : mStudentList) {
                                if (mSearchContactBookStatusId == mStudent.contactStatus_id) {
                                    mNewStudentList.add(mStudent);
                                }
                            }
                            ((TextView) findViewById(R.id.search_btn_title_tv)).setText(mStatus.name);
                            mEBabyContactBookStudListAdapter.setData(mNewStudentList);
                        } else {
                            ((TextView) findViewById(R.id.search_btn_title_tv)).setText(getString(R.string.description_and_search_btn));
                            mEBabyContactBookStudListAdapter.setData(mStudentList);
                        }
                    }
                });
                mDialog.setTitle(getString(R.string.select_category));
                mDialog.setPositiveButton(getString(R.string.cancel));
                // The dialog is kept in mDialog so onStop can dismiss it.
                mDialog.show(getFragmentManager(), "TAG");
                break;
        }
    }

    /**
     * Sends one student's detail id, or every checked detail id when the argument is null. The
     * request is sent only after the user confirms.
     */
    private void submitContactBook(final EBabyContactBookStudent mOneStudent) {
        List<Integer> mDetailIdList = new ArrayList<>();
        if (mOneStudent != null) {
            mDetailIdList.add(mOneStudent.contactDetail_id);
        } else {
            mDetailIdList = mEBabyContactBookStudListAdapter.getCheckedContactBookIdList();
        }
        // With nothing to send, no confirm dialog is shown.
        if (mDetailIdList == null || mDetailIdList.size() == 0) {
            return;
        }
        final BodyParam.SubMitEBabyContactBook param = new BodyParam.SubMitEBabyContactBook();
        param.contactDetailId = mDetailIdList;
        param.contactId = mContactBook.contact_id;
        // The user id is narrowed to int because the request body needs an int.
        param.userId = (int) mUserId;
        param.schoolId = mSchoolId;
        param.apiToken = mApiToken;
        showAlertDialog(new AlertDialog.Builder(EBabyContactBookActivity.this)
                .setMessage(R.string.sure_to_submit_contact_book)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(R.string.loading);
                        ApiHelper.getApiService()
                                .postEBabyContactBook(param)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                    @Override
                                    public void onNext(RequestResult<String> mRequestResult) {
                                        if (mRequestResult == null) {
                                            return;
                                        }

                                        // A code above 0 counts as success and reloads the list;
                                        // any other code shows the server's message.
                                        if (mRequestResult.code > 0) {
                                            showToast(R.string.code_success);
                                            refreshList();
                                        } else {
                                            showToast(mRequestResult.message);
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
        );
    }

    /**
     * Posts a status change for the given detail ids of one book. The change is always marked not
     * approved and carries the reason text.
     */
    private void updateContactBookStatus(int mContactId,
                                         List<Integer> mContactDetailId,
                                         String mApprovedMsg,
                                         final boolean needRefreshList
    ) {

        //未審核狀態是false、退回理由不為空
        final BodyParam.EBabyContactBookStatus param = new BodyParam.EBabyContactBookStatus();
        param.contactId = mContactId;
        param.contactDetailId = mContactDetailId;
        param.userId = (int) mUserId;
        param.schoolId = mSchoolId;
        param.isApproved = false;
        param.approveMsg = mApprovedMsg;
        param.apiToken = mApiToken;
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .updateEBabyContactBookStatus(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> mRequestResult) {
                        if (mRequestResult == null) {
                            return;
                        }
                        // A code above 0 means success. Otherwise the server message is shown.
                        if (mRequestResult.code > 0) {
                            showToast(R.string.code_success);
                            // Only the call marked for refresh reloads the list, so returning
                            // several books reloads once.
                            if (needRefreshList) {
                                refreshList();
                            }
                        } else {
                            showToast(mRequestResult.message);
                        }
                    }
                });
    }

    /**
     * Called from the load subscribers' onCompleted to stop the list's refresh and load-more
     * indicators.
     */
    protected void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDialog != null) {
            // Allowing state loss avoids an error when onStop comes after the state has been
            // saved; the field is cleared so a new dialog is built next time.
            mDialog.dismissAllowingStateLoss();
            mDialog = null;
        }
    }

    /**
     * Animates the calendar container's layout height, in pixels, from start to end.
     */
    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mCalendarLl.getLayoutParams();
                layoutParams.height = value;
                // setLayoutParams is called on every frame so the new height gets laid out.
                mCalendarLl.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Updates both date labels, then asks the server for the class's entries in mCalendar's month.
     * Calendar.MONTH is 0-based, so +1 is sent: MONTH 0 goes out as 1.
     */
    private void refreshCalendarView() {
        mDateTv.setText(sdf.format(mCalendar.getTime()));
        mCalendarDateTv.setText(new SimpleDateFormat("MMM yyyy", Locale.ENGLISH)
                .format(mCalendar.getTime()));
        showProgressDialog(R.string.loading);
        ApiHelper
                .getApiService()
                .getEBabyContactBookForCalendar(mUserId,
                        mSchoolId,
                        mClass.subId,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH) + 1,
                        mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<EBabyContactBookCalendar>>(getApplicationContext(), true) {

                    @Override
                    public void onNext(List<EBabyContactBookCalendar> mResult) {
                        // A null or empty result returns without changing mContactBookDates or the
                        // calendar.
                        if (mResult == null
                                || mResult.size() == 0) {
                            return;
                        }
                        // The result is stored in the static list and the calendar view is
                        // redrawn.
                        mContactBookDates = mResult;
                        mCalendarView.update();
                    }
                });
    }

    private void expand() {
        // The container has to be visible before its height animates from 0 up to the measured
        // height.
        mCalendarLl.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    private void collapse() {
        // The collapse starts from the current height, whatever it is.
        int finalHeight = mCalendarLl.getHeight();
        // This local animator leaves the field untouched, so the next expand still has its
        // animator.
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE is set only when the animation ends, which tells the date bar toggle that
                // the calendar is closed.
                mCalendarLl.setVisibility(View.GONE);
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
     * Builds one picker entry per index from the parallel icon, name and status arrays. Index 0
     * pairs no icon with the "all" label and statusId -1, which the search handler treats as no
     * filter. If the icon and name arrays are empty or differ in length, the list is empty.
     */
    public List<EBabyContactBookActivity.ContactBookStatus> getStatusList() {
        List<EBabyContactBookActivity.ContactBookStatus> list = new ArrayList<>();
        if (resIds.length == 0
                || names.length == 0
                || resIds.length != names.length) {
            return list;
        }
        for (int i = 0; i < resIds.length; i++) {
            list.add(new EBabyContactBookActivity.ContactBookStatus(
                    resIds[i], getString(names[i]), statusId[i]));
        }
        return list;
    }

    /**
     * One entry in the status picker. toString returns its label.
     */
    public static class ContactBookStatus implements Serializable {
        public int resId;
        public String name;
        public int statusId;

        public ContactBookStatus(int resId, String name, int statusId) {
            this.resId = resId;
            this.name = name;
            this.statusId = statusId;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static month list is cleared when the activity is destroyed.
        mContactBookDates = null;
    }

    /**
     * Formats the date bar text as the day plus the weekday in parentheses, with the weekday named
     * by the Taiwan locale. The same format is used for the day comparison in checkCommonEnable.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.TAIWAN);
}
