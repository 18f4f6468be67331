/*
 * Shows the contact-book entries of one class for one day. A collapsible month calendar sits above
 * a pull-to-refresh list. The shared date is mCalendar, which the month buttons, month swipes and
 * day taps all move. refreshCalendar fetches the month's data into the static mContactBookDates,
 * and when that request completes it calls refreshList to load the selected day. A class is chosen
 * from a right-hand sliding menu that hosts PickMsgTargetListFragment, whose onDone sets
 * mMsgTarget and refreshes. The SlidingActivityHelper must exist before any setContentView call,
 * because every overload ends in registering the view with it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.nordemex.mobile.isai.appbabyschool.adapter.ContactBookListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.ContactBookCalendarView;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.ContactBookCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordContactBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactBookLogActivity extends BaseActivity implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, View.OnClickListener, PickMsgTargetListFragment.Callback {

    /**
     * Intent extra key whose value is read as a serializable MsgTarget in onNewIntent; without it
     * no class is selected until the user picks one.
     */
    public static final String EXTRA_MSG_TARGET = "EXTRA_MSG_TARGET";

    private SlidingActivityHelper mHelper;
    private SlidingMenu mSlidingMenu;
    private PickMsgTargetListFragment mMainmenuList;
    private MsgTarget mMsgTarget;

    private TextView mClassNameTv;
    private TextView mDateTv;
    private View mPickClassView;
    private LinearLayout mCalendarLl;
    private TextView mCalendarDateTv;
    private RelativeLayout mDateBar;
    private ImageView mPrevBtn;
    private ImageView mNextBtn;

    private CalendarView mCalendarView;
    private Calendar mCalendar;
    /**
     * sdf1 formats the selected day for the date bar using the device locale; sdf2 formats the
     * calendar's month title with English month abbreviations regardless of device locale.
     */
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);

    private XListView mList;

    private ContactBookListAdapter mContactBookListAdapter;
    /**
     * Static, so it is shared across instances; refreshCalendar fills it with the current month's
     * results and onDestroy clears it.
     */
    public static List<ContactBookCalendar> mContactBookDates;

    /**
     * True only during creation, so the first onResume skips refreshCalendar; onCreate has already
     * refreshed through onNewIntent.
     */
    private boolean mInit;

    /**
     * Stays 0 until the first pull-to-refresh; the touch listener turns it into the "updated ...
     * ago" label.
     */
    private long mLastRefreshTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the overridden setContentView calls
        // mHelper.registerAboveContentView and would fail on a null helper.
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_book_log);
        setBehindContentView(R.layout.sliding_main_menu);
        // On a fresh start the picker fragment is added; after recreation the FragmentManager has
        // already restored it, so it is looked up instead of being added a second time.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment) this.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
        }
        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        // With TOUCHMODE_NONE the menu cannot be swiped open over the content; it opens only
        // through showMenu or toggle.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        mInit = true;

        initView();

        setHeaderTitle(getString(R.string.title_activity_contact_book_log));
        hiddenHeaderRightBtn();

        mCalendar = Calendar.getInstance();

        mContactBookListAdapter = new ContactBookListAdapter(this, false, new ContactBookListAdapter.Callback() {
            @Override
            public void onItemClick(int position, SchoolRecordContactBook item) {
                // The edit screen receives the whole list through its static field and the tapped
                // row's index as an extra.
                ContactBookEditActivity.mContactBookList = mContactBookListAdapter.getData();
                Intent i = new Intent(ContactBookLogActivity.this, ContactBookEditActivity.class);
                i.putExtra("EXTRA_NAME_SELECTED_INDEX", position);
                startActivity(i);
            }
        });
        mList.setAdapter(mContactBookListAdapter);
        // Loading more is disabled, which is why onLoadMore below does nothing.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    long now = System.currentTimeMillis();
                    // Integer division gives whole minutes, e.g. 150000 ms since the last refresh
                    // gives 2. Under one minute, or before any refresh, the label reads "just
                    // now".
                    if (mLastRefreshTime == 0 || (now-mLastRefreshTime < 60000)){
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }else{
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now-mLastRefreshTime)/60000));
                    }
                };
                // Returning false leaves the touch unconsumed, so XListView still handles the pull
                // gesture.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshCalendar();
                mLastRefreshTime = System.currentTimeMillis();
            }
            @Override
            public void onLoadMore() {
            }
        });

        mCalendarView.setMonthView(ContactBookCalendarView.class);
        mCalendarView.setCalendarItemHeight(Tool.transDP2PX(this, 45));
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The library's month is 1-based while Calendar.MONTH is 0-based, hence month - 1.
                // For example, with mCalendar at month index 10 and a callback of (year+1, 2), the
                // shift is 12 + 1 - 10 = 3 months forward. When the prev/next buttons have already
                // moved mCalendar, the difference comes out 0.
                mCalendar.add(Calendar.MONTH, (year - mCalendar.get(Calendar.YEAR)) * 12 + (month - 1) - mCalendar.get(Calendar.MONTH));
                refreshCalendar();
            }
        });
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // A day tap makes that day the selected date, reloads the day's list and folds the
                // calendar away.
                mCalendar.setTimeInMillis(calendar.getTimeInMillis());
                refreshList();
                collapse();
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }
        });

        mCalendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
                // Cells outside the displayed month are intercepted, so tapping an adjacent-month
                // day does not select it.
                return !calendar.isCurrentMonth();
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {

            }
        });

        // Runs once before the first draw. Measuring with UNSPECIFIED gives the calendar's full
        // natural height, which the reusable expand animator then grows to. The listener removes
        // itself so it does not run on every frame, and returning true lets the draw proceed.
        mCalendarLl.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mCalendarLl.getViewTreeObserver().removeOnPreDrawListener(this);
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mCalendarLl.measure(w, h);

                mAnimator = slideAnimator(0, mCalendarLl.getMeasuredHeight());

                return true;
            }
        });

        mPickClassView.setOnClickListener(this);
        mDateBar.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        // The launch intent goes through the same path as later intents.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            // A missing extra yields 0, which leaves the user's school unchanged.
            int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
            if(schoolId > 0){
                changeUserSchool(schoolId, 0);
            }
            // Reads the intent passed in, so a later intent changes the target too.
            mMsgTarget = (MsgTarget) intent.getSerializableExtra(EXTRA_MSG_TARGET);
            // Refreshes even when no target arrived; refreshCalendar then falls through to
            // refreshList, which shows the no-class toast.
            refreshCalendar();
        }
    }

    @Override
    public void initView() {
        super.initView();
        mDateBar = (RelativeLayout) findViewById(R.id.date_bar);
        mDateTv = (TextView) findViewById(R.id.date_tv);
        mPickClassView = findViewById(R.id.contact_book_log_pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.contact_book_log_class_name_tv);
        mCalendarLl = (LinearLayout) findViewById(R.id.calendar_ll);
        mCalendarDateTv = (TextView) findViewById(R.id.calendar_date_tv);
        mPrevBtn = (ImageView) findViewById(R.id.prev_month_btn);
        mNextBtn = (ImageView) findViewById(R.id.next_month_btn);
        mCalendarView = (CalendarView) findViewById(R.id.contact_book_calendar);
        mList = (XListView) findViewById(R.id.contact_book_log_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from the edit screen, reload the month and day.
        if(!mInit) {
            refreshCalendar();
        }
        mInit = false;
    }

    private void refreshCalendar(){
        if (mMsgTarget == null) {
            // no class picked yet: let refreshList report it
            refreshList();
            return;
        }
        // The API takes a 1-based month, hence 1 + Calendar.MONTH.
        ApiHelper.getApiService().getContactBookByMonth(getUser_2().userId, getUser_2().schoolId, mMsgTarget.targetId, mCalendar.get(Calendar.YEAR), 1+mCalendar.get(Calendar.MONTH), getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ContactBookCalendar>>(this, false) {
                    @Override
                    public void onCompleted(){
                        super.onCompleted();
                        // refreshList runs only on completion, so the day list loads after the
                        // month data. Under the RxJava contract a failed request ends in onError
                        // instead, and the list is then not refreshed.
                        refreshList();
                    }

                    @Override
                    public void onNext(List<ContactBookCalendar> rs){
                        // A null result keeps the previous month's title and day marks.
                        if (rs == null) {
                            return;
                        }
                        mCalendarDateTv.setText(sdf2.format(mCalendar.getTime()));
                        mContactBookDates = rs;
                        mCalendarView.update();
                    }
                });
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    /*
     * Slidingmenu implementation
     */

    @Override
    public View findViewById(int id) {
        // Falls back to the helper so views inside the sliding menu's behind content can also be
        // found by id.
        View v = super.findViewById(id);
        if (v != null) {
            return v;
        }
        return mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int id) {
        // Each overload ends in setContentView(View, LayoutParams), which registers the view with
        // the helper; the view is inflated with no parent and sized MATCH_PARENT.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        mHelper.registerAboveContentView(v, params);
    }

    public void setBehindContentView(int id) {
        // Behind content goes only to the helper; it is never set as the activity's own content.
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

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
        // Preselects the current class in the picker; with no target the fragment receives an
        // empty list.
        ArrayList<Long> targetList = new ArrayList<Long>();
        if(mMsgTarget != null){
            targetList.add(mMsgTarget.targetId);
        }
        mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CLASS, targetList);
        mHelper.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    @Override
    public void setSlidingActionBarEnabled(boolean enabled) {
        mHelper.setSlidingActionBarEnabled(enabled);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets first chance at the key-up; the activity handles it only when the helper
        // returns false.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b) {
            return b;
        }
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
    public void onDone(ArrayList<MsgTarget> selectedTargets) {
        mHelper.showContent();
        // Only the first selected target is used. An empty or null selection keeps the previous
        // target, and nothing is reloaded when no target exists at all.
        if(selectedTargets != null && selectedTargets.size() > 0) {
            mMsgTarget = selectedTargets.get(0);
        }
        if(mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshCalendar();
        }
    }

    /**
     * Built once in the pre-draw listener and reused by every expand; expand() assumes that
     * listener has already run.
     */
    private ValueAnimator mAnimator;

    private void expand(){
        mCalendarLl.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    private void collapse(){
        // Collapse starts from the current height. On its end it sets GONE, which is the state
        // onClick checks to choose between expand and collapse.
        ValueAnimator animator = slideAnimator(mCalendarLl.getHeight(), 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                mCalendarLl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animator.start();
    }

    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                // Each frame writes the animated value as a fixed pixel height, so after expanding
                // the layout keeps the measured height.
                ViewGroup.LayoutParams layoutParams = mCalendarLl.getLayoutParams();
                layoutParams.height = value;
                mCalendarLl.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.date_bar:
                if(mCalendarLl.getVisibility() == View.GONE){
                    expand();
                } else{
                    collapse();
                }
                break;
            case R.id.contact_book_log_pick_class_ll:
                showMenu();
                break;
            case R.id.prev_month_btn:
                // mCalendar moves first; the month-change callback fired by the scroll then finds
                // no difference and only refreshes.
                mCalendar.add(Calendar.MONTH, -1);
                mCalendarView.scrollToPre();
                break;
            case R.id.next_month_btn:
                mCalendar.add(Calendar.MONTH, 1);
                mCalendarView.scrollToNext();
                break;
        }
    }

    private void refreshList(){
        if(mMsgTarget != null){
            mClassNameTv.setText(mMsgTarget.targetName);
        }
        // The date bar is updated even when no class is selected.
        mDateTv.setText(sdf1.format(mCalendar.getTime()));
        if(mMsgTarget == null){
            Tool.toastMsg(this, R.string.no_class_selected);
        }else{
            showProgressDialog(R.string.loading);
            // The day list is requested for the class and for the date in mCalendar.
            ApiHelper.getApiService().getStudentContactBookList(mMsgTarget.targetId, new QueryDate(mCalendar.getTime()), 0, 0, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<SchoolRecordContactBook>>(getApplicationContext(), true){
                        @Override
                        public void onNext(List<SchoolRecordContactBook> rs) {
                            if(rs.size() == 0) {
                                Tool.toastMsg(ContactBookLogActivity.this, R.string.no_data);
                            }else{
                                Tool.cancelToastMsg();
                            }
                            ArrayList<SchoolRecordContactBook> books = new ArrayList<SchoolRecordContactBook>();
                            for(SchoolRecordContactBook item : rs){
                                // Every row is made read-only here. Items are kept when
                                // schoolRecordId is 0 or below, or when parentId is non-zero; for
                                // example, schoolRecordId 5 with parentId 0 is dropped.
                                item.disabled = true;
                                if(item.schoolRecordId <= 0 || item.parentId != 0){
                                    books.add(item);
                                }
                            }
                            mContactBookListAdapter.setData(books);
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Ends the pull-to-refresh header once the request has completed.
                            onLoad();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared month data when this screen is destroyed.
        mContactBookDates = null;
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
