/*
 * Shows a school's book-borrowing records for one class on one day, with a collapsible month
 * calendar that marks borrow and return days and a sliding side menu for picking the class.
 * onCreate sets up the sliding-menu helper, the calendar listeners and the starting class, then
 * calls refreshCalendar. That method loads the month's marks into a static list, which the nested
 * month view reads while drawing, and when the request completes it calls refreshList to load the
 * selected day's records and rebuild the rows. mCalendar is shared state: month changes, day
 * selection and the prev/next buttons all move it, and every request formats its date from it. The
 * SlidingActivityBase methods pass through to a SlidingActivityHelper that receives the activity's
 * lifecycle calls, content views and saved state.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.haibin.calendarview.CalendarView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.MyMonthView;
import com.nordemex.mobile.isai.appbabyschool.vo.BookBorrowRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.BookCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements PickMsgTargetListFragment.Callback so the class picker in the side menu reports back
 * through onCancel and onDone.
 */
public class SchoolBookRecordActivity extends BaseActivity implements View.OnClickListener, SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, PickMsgTargetListFragment.Callback {

    private RelativeLayout mDateBarRl;
    private TextView mDateTv;
    private LinearLayout mCalendarLl;
    private ImageView mPrevBtn;
    private ImageView mNextBtn;
    private LinearLayout mPickClassLl;
    private TextView mClassNameTv;
    private TextView mCalendarDateTv;
    private CalendarView mCalendarView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Expand animator, built once on the first pre-draw to run from 0 to the calendar's full
     * measured height; collapse builds its own animator each time instead.
     */
    private ValueAnimator mAnimator;
    private LinearLayout mList;

    private SlidingActivityHelper mHelper;
    private PickMsgTargetListFragment mMainmenuList;
    private SlidingMenu mSlidingMenu;
    /**
     * Focused date: its month picks the calendar marks (via sdf3) and its day picks the record
     * list (via sdf4).
     */
    private Calendar mCalendar;
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());
    /**
     * English locale, so the calendar header always shows English month names whatever the device
     * language.
     */
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
    private final SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    private final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private MsgTarget mMsgTarget;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    /**
     * Static because the calendar library builds BookCalendarView from its class, so the view
     * can't be handed the data directly; refreshCalendar writes it and onDestroy clears it.
     */
    public static List<BookCalendar> bookCalendarList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before setContentView, because the overridden setContentView
        // passes the view to mHelper.registerAboveContentView.
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_book_record);
        // The behind layout holds the main_menu_content container that the picker fragment is
        // placed into below.
        setBehindContentView(R.layout.sliding_main_menu);

        // On a fresh start a new picker fragment is added; after a restore the fragment manager
        // has already re-added it, so it is only looked up to avoid a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            transaction.replace(R.id.main_menu_content, mMainmenuList);
            transaction.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
        }

        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(1);
        // 设置触摸屏幕的模式
        mSlidingMenu.setTouchModeAbove(2);

        // Runs after setContentView because it looks up views in the inflated layout.
        initView();

        setHeaderTitle(getString(R.string.title_activity_book_borrowed_record));
        hiddenHeaderRightBtn();
        // The user id, school id and token are kept for every API request this screen makes.
        User user = getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        mCalendar = Calendar.getInstance();

        // Passed as a class so the library creates BookCalendarView instances itself.
        mCalendarView.setMonthView(BookCalendarView.class);
        mCalendarView.setCalendarItemHeight(Tool.transDP2PX(this, 50));
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The library reports months from 1 and java.util.Calendar counts from 0, so month
                // 3 becomes 2. The date is reset to day 1 only when the month really changed, so a
                // prev/next tap that already moved mCalendar keeps its day.
                if (mCalendar.get(Calendar.YEAR) != year || mCalendar.get(Calendar.MONTH) != month - 1) {
                    mCalendar.set(year, month - 1, 1);
                }
                refreshCalendar();
            }
        });
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Copies the tapped day into mCalendar and reloads that day's records.
                mCalendar.setTimeInMillis(calendar.getTimeInMillis());
                refreshList();
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }
        });
        mCalendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
                // Returning true for days outside the shown month blocks selecting them, so a
                // selection always stays inside the loaded month's data.
                return !calendar.isCurrentMonth();
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {

            }
        });

        // One-shot listener: it removes itself, measures the calendar with unspecified specs to
        // get its natural full height, and builds the expand animator from that height. Returning
        // true lets the frame draw.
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

        // The spinner is cleared at once because refreshList shows its own progress dialog while
        // it loads.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        mDateBarRl.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mPickClassLl.setOnClickListener(this);

        // Class targets are read from the local cache first, and the first one is picked. Its list
        // then loads when refreshCalendar completes below. With an empty cache the server is
        // asked, and the answer is cached before the first class is picked.
        ArrayList<MsgTarget> msgTargetList = SQLiteHelper.getInstance(this).getMsgTargetList(mSchoolId, 1);
        if (msgTargetList.size() > 0) {
            mMsgTarget = msgTargetList.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
        } else {
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(this, false) {
                        @Override
                        public void onNext(List<MsgTarget> msgTargetList) {
                            if (msgTargetList.size() > 0) {
                                SQLiteHelper.getInstance(SchoolBookRecordActivity.this).syncMsgTargets(mSchoolId, 1, msgTargetList);
                                // Skips the default if the user already picked a class through
                                // onDone while the request was running.
                                if (mMsgTarget == null) {
                                    mMsgTarget = msgTargetList.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshList();
                                }
                            }
                        }
                    });
        }

        // Loads the first month's marks; completion of that request also loads the first record
        // list.
        refreshCalendar();
    }

    /**
     * Requests the marks for mCalendar's month formatted as yyyy-MM. onNext stores them and
     * redraws, and onCompleted then chains to refreshList, so every month or class change also
     * reloads the list. Under RxJava a failed request ends in onError without onCompleted, so the
     * list is not reloaded then.
     */
    private void refreshCalendar() {
        ApiHelper.getApiService().getBookCalendar(mUserId, mSchoolId, sdf3.format(mCalendar.getTime()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BookCalendar>>(this, true) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                refreshList();
            }

            @Override
            public void onNext(List<BookCalendar> bookCalendarList) {
                if (bookCalendarList == null) {
                    return;
                }
                // The header and marks change only when data arrives; a null response leaves the
                // previous month's marks on screen.
                mCalendarDateTv.setText(sdf2.format(mCalendar.getTime()));
                SchoolBookRecordActivity.bookCalendarList = bookCalendarList;
                // Forces a redraw so BookCalendarView reads the new static list.
                mCalendarView.update();
            }
        });
    }

    private void refreshList() {
        // The date bar is updated even when no class is picked yet.
        mDateTv.setText(sdf1.format(mCalendar.getTime()));
        // No class picked yet, so there is nothing to load
        if (mMsgTarget == null) {
            return;
        }
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getBookBorrowedRecords(mUserId, mSchoolId, mMsgTarget.targetId, sdf4.format(mCalendar.getTime()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BookBorrowRecord>>(this, true) {
                    @Override
                    public void onNext(List<BookBorrowRecord> bookBorrowRecordList) {
                        if (bookBorrowRecordList == null) {
                            return;
                        }
                        // An empty result shows a toast but still clears the rows below, so the
                        // previous day's rows don't stay visible; a null result returns earlier
                        // and leaves them.
                        if (bookBorrowRecordList.size() == 0) {
                            Tool.toastMsg(SchoolBookRecordActivity.this, R.string.no_data);
                        }
                        mList.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(SchoolBookRecordActivity.this);
                        if (bookBorrowRecordList.size() > 0) {
                            for (final BookBorrowRecord record : bookBorrowRecordList) {
                                View itemView = inflater.inflate(R.layout.list_item_school_book_borrowed_record, mList, false);
                                TextView studentNameTv = (TextView) itemView.findViewById(R.id.borrowed_student_name_tv);
                                TextView borrowDateTv = (TextView) itemView.findViewById(R.id.borrowed_date_tv);
                                TextView bookCountTv = (TextView) itemView.findViewById(R.id.borrowed_book_count_tv);
                                studentNameTv.setText(record.studentName);
                                borrowDateTv.setText(getString(R.string.book_borrow_date_format, record.borrow_date));
                                bookCountTv.setText(getString(R.string.book_borrow_count_format, record.borrowCount));
                                // Each row opens BookRecordActivity with that row's student id
                                // under the key EXTRA_NAME_STUDENT_ID.
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(SchoolBookRecordActivity.this, BookRecordActivity.class);
                                        intent.putExtra("EXTRA_NAME_STUDENT_ID", record.studentId);
                                        startActivity(intent);
                                    }
                                });
                                mList.addView(itemView);
                            }
                        }
                    }
                });
    }

    @Override
    public void initView() {
        super.initView();
        mDateBarRl = (RelativeLayout) findViewById(R.id.date_bar);
        mDateTv = (TextView) findViewById(R.id.date_tv);
        mCalendarLl = (LinearLayout) findViewById(R.id.calendar_ll);
        mPrevBtn = (ImageView) findViewById(R.id.prev_month_btn);
        mCalendarDateTv = (TextView) findViewById(R.id.calendar_date_tv);
        mNextBtn = (ImageView) findViewById(R.id.next_month_btn);
        mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
        mPickClassLl = (LinearLayout) findViewById(R.id.school_book_record_pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.school_book_record_class_name_tv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mList = (LinearLayout) findViewById(R.id.school_book_record_list_ll);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static list so a later instance doesn't draw this one's marks before
        // its own load finishes.
        bookCalendarList = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_bar:
                // Collapse sets GONE only when its animation ends, so a tap during a collapse sees
                // VISIBLE and collapses again rather than expanding.
                if (mCalendarLl.getVisibility() == View.GONE) {
                    expand();
                } else {
                    collapse();
                }
                break;
            case R.id.prev_month_btn:
                // mCalendar is moved before the scroll so the month-change callback finds year and
                // month already equal and keeps the day; Calendar clamps it, so day 31 minus one
                // month becomes the last day of the shorter month.
                mCalendar.add(Calendar.MONTH, -1);
                mCalendarView.scrollToPre();
                break;
            case R.id.next_month_btn:
                mCalendar.add(Calendar.MONTH, 1);
                mCalendarView.scrollToNext();
                break;
            case R.id.school_book_record_pick_class_ll:
                showMenu();
                break;
        }
    }

    /**
     * Reuses the prebuilt animator, which always grows from 0 to the height measured on the first
     * pre-draw.
     */
    private void expand() {
        mCalendarLl.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    private void collapse() {
        // Starts from the current height, so a collapse begun mid-expansion shrinks from where the
        // view is now.
        ValueAnimator animator = slideAnimator(mCalendarLl.getHeight(), 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCalendarLl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Each frame writes the animated value as the layout height in pixels; for 0 to 600 the height
     * grows frame by frame to 600. After it runs, the height stays a fixed pixel value instead of
     * the layout's original setting.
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

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper's post-create step runs after the activity's own.
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Falls back to the helper so views inside the behind menu layout can also be found by id.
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
     * Sets the Content view from a layout resource.
     *
     * @param viewId The layout resource to inflate.
     */
    @Override
    public void setContentView(int viewId) {
        // Inflates with no parent, so the layout's root params are not applied; the one-argument
        // overload then supplies MATCH_PARENT for both sizes.
        setContentView(getLayoutInflater().inflate(viewId, null));
    }

    /**
     * Sets the Content view to a view filling the parent.
     *
     * @param view The desired content to display.
     */
    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the Content view and registers it with the SlidingActivityHelper.
     *
     * @param view The desired content to display.
     * @param layoutParams Layout parameters for the view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        // Registering the view lets the helper place the above content inside the sliding menu.
        mHelper.registerAboveContentView(view, layoutParams);
    }

    /**
     * Sets the Behind view Content View from a layout resource.
     *
     * @param viewId The layout resource to inflate.
     */
    @Override
    public void setBehindContentView(int viewId) {
        setBehindContentView(getLayoutInflater().inflate(viewId, null));
    }

    /**
     * Sets the Behind view Content View to a explicit view.
     *
     * @param view The desired content to display.
     */
    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the Behind view Content View to a explicit view.
     *
     * @param view The desired content to display.
     * @param layoutParams Layout parameters for the view.
     */
    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        // The behind view goes only to the helper, never to the activity's own content.
        mHelper.setBehindContentView(view, layoutParams);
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

    /**
     * Preselects the current class in the picker (an empty list if none is picked), switches it to
     * class targets, then opens the menu.
     */
    @Override
    public void showMenu() {
        ArrayList<Long> menuTargetIds = new ArrayList<>();
        if (mMsgTarget != null) {
            menuTargetIds.add(mMsgTarget.targetId);
        }
        mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CLASS, menuTargetIds);
        mHelper.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    /**
     * Controls whether the ActionBar slides along with the above view.
     *
     * @param slidingActionBarEnabled true if you wish the ActionBar to be a part of the sliding
     *            view.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mHelper.setSlidingActionBarEnabled(slidingActionBarEnabled);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper handles key-up first; the activity's default runs only if the helper did not
        // consume it.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b)
            return b;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onHeaderMenuClick() {
        // The header menu button opens or closes the side menu.
        mHelper.toggle();
    }

    @Override
    public void onCancel() {
        mHelper.showContent();
    }

    @Override
    public void onDone(ArrayList<MsgTarget> msgTargets) {
        mHelper.showContent();
        if (msgTargets != null && msgTargets.size() > 0) {
            mMsgTarget = msgTargets.get(0);
        }
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshCalendar();
        }
    }

    /**
     * Month view that draws each day cell and adds borrow and return dots from the static
     * bookCalendarList.
     */
    public static class BookCalendarView extends MyMonthView {

        public BookCalendarView(Context context) {
            super(context);
        }

        @Override
        protected void onDrawText(Canvas canvas, com.haibin.calendarview.Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            List<BookCalendar> bookCalendarList = SchoolBookRecordActivity.bookCalendarList;
            // Fills the cell background; cy lifts the day number by a sixth of the cell height to
            // leave room for dots below it.
            canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mDefaultPaint);
            int cx = x + mItemWidth / 2;
            int cy = y - mItemHeight / 6;
            // Days from other months get an inset box and muted text; current-month days use the
            // selected, today or normal paint in that order of priority.
            if (!calendar.isCurrentMonth()) {
                canvas.drawRect(x + mPadding, y + mPadding, x + mItemWidth - mPadding, y + mItemHeight - mPadding, mOtherMonthDatePaint);
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, mOtherMonthTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                        isSelected ? mSelectTextPaint : (calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint));
            }
            if (bookCalendarList == null || bookCalendarList.size() <= 0) {
                return;
            }
            // Checks every mark for each cell, matching year, day and 1-based month (Calendar's
            // 0-based month plus 1) in the device's default time zone.
            for (BookCalendar bookCalendar : bookCalendarList) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(bookCalendar.date);
                boolean bYearEqual = calendar.getYear() == c.get(java.util.Calendar.YEAR);
                boolean bMonthEqual = calendar.getMonth() == c.get(java.util.Calendar.MONTH) + 1;
                boolean bDayEqual = calendar.getDay() == c.get(java.util.Calendar.DAY_OF_MONTH);
                if (bYearEqual && bMonthEqual && bDayEqual) {
                    // Both statuses draw a green dot 6dp left and a red dot 6dp right of center;
                    // borrow alone draws a centered green dot, return alone a centered red one.
                    // Every dot sits 40dp below the cell top, and a mark with neither status draws
                    // nothing.
                    if (bookCalendar.borrowStatus && bookCalendar.returnStatus) {
                        canvas.drawCircle(cx - dipToPx(getContext(), 6), y + dipToPx(getContext(), 40), mDotRadius, mGreenPaint);
                        canvas.drawCircle(cx + dipToPx(getContext(), 6), y + dipToPx(getContext(), 40), mDotRadius, mRedPaint);
                    } else if (bookCalendar.borrowStatus) {
                        canvas.drawCircle(cx, y + dipToPx(getContext(), 40), mDotRadius, mGreenPaint);
                    } else if (bookCalendar.returnStatus) {
                        canvas.drawCircle(cx, y + dipToPx(getContext(), 40), mDotRadius, mRedPaint);
                    }
                }
            }
        }
    }
}
