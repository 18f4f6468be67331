/*
 * Shows one day's roll call, either for a picked class or for the whole school, with a tally of
 * statuses. A right-side SlidingMenu is hosted through SlidingActivityHelper: the content setters
 * and findViewById go through the helper, and PickMsgTargetListFragment sits in the menu behind
 * the content. The state that refreshList reads is mShowAllClass (set by the tab), mMsgTarget (set
 * by the intent or the menu) and mCalendar (the day). The tab, date buttons, date picker, menu
 * callback and pull-to-refresh each change one of these and then call refreshList, which updates
 * the labels, fetches records off the main thread and fills the adapter and the summary line.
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
import com.nordemex.mobile.isai.appbabyschool.adapter.ClassRollCallLogListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RollCallItem;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassRollCallLogActivity extends BaseActivity implements SlidingActivityBase,
        BaseFragment.OnFragmentInteractionListener, View.OnClickListener, PickMsgTargetListFragment.Callback {

    /**
     * Intent extra key for a Serializable MsgTarget that preselects the class.
     */
    public static final String EXTRA_MSG_TARGET = "EXTRA_MSG_TARGET";

    /**
     * Static, so every instance shares it; it is used only on the main thread for the date label.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    private SlidingActivityHelper mHelper;
    private SlidingMenu mSlidingMenu;
    private PickMsgTargetListFragment mMainmenuList;
    private TextView mClassNameTv;
    private RadioGroup mTabRg;
    private View mPickClassView;
    private XListView mList;
    private TextView mRollCallCountTv;

    private Button mPreviousDayBtn;
    private TextView mRollCallDateTv;
    private Button mNextDayBtn;

    /**
     * Defaults to false, so the screen starts in class mode, where refreshList needs a non-null
     * mMsgTarget.
     */
    private boolean mShowAllClass;
    /**
     * Running count of rows loaded; it is reset to 0 for a new load and advanced by each
     * response's size.
     */
    private int mListStartIndex;
    private MsgTarget mMsgTarget;
    private Calendar mCalendar;
    private ClassRollCallLogListAdapter mClassRollCallLogListAdapter;
    /**
     * Time in milliseconds of the last pull-to-refresh; 0 means there has not been one yet.
     */
    private long mLastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must exist and be initialised before setContentView, because the overridden
        // setContentView registers the view with mHelper.
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class_roll_call_log);

        setBehindContentView(R.layout.sliding_main_menu);
        // The fragment is created only on a fresh start. After recreation the fragment manager
        // restores it, so it is looked up by container id rather than adding a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList =
                    (PickMsgTargetListFragment) this.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
        }

        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        // The menu opens from the right. TOUCHMODE_NONE means swipes on the content never open it;
        // only showMenu or toggle do.
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        initView();

        setHeaderTitle(getString(R.string.title_activity_class_roll_call_log));
        hiddenHeaderRightBtn();

        // Starts on the current day; it must be set before onNewIntent below, because refreshList
        // formats it.
        mCalendar = Calendar.getInstance();

        // The class tab shows the class picker row and queries one class; the school tab hides the
        // row and queries all classes. Either way the list reloads from the start.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.class_roll_call_log_tab_class_rb:
                        mPickClassView.setVisibility(View.VISIBLE);
                        mShowAllClass = false;
                        break;
                    case R.id.class_roll_call_log_tab_school_rb:
                        mPickClassView.setVisibility(View.GONE);
                        mShowAllClass = true;
                        break;
                }

                refreshList(true);
            }
        });

        mClassRollCallLogListAdapter = new ClassRollCallLogListAdapter(this, true);

        mList.setAdapter(mClassRollCallLogListAdapter);
        // Only pull-down refresh is enabled here.
        mList.setPullLoadEnable(false);

        // On touch-down the header's refresh label is refreshed. For example, a last refresh
        // 210000 ms ago gives 210000/60/1000 = 3 minutes by integer division. Under one minute, or
        // with no refresh yet, it shows "just now". Returning false lets the list still handle the
        // touch.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long currentTime = System.currentTimeMillis();

                        if (mLastRefreshTime != 0 && currentTime - mLastRefreshTime >= (1 * 60 * 1000)) {
                            mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,
                                    (currentTime - mLastRefreshTime) / 60 / 1000));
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

                // The time is stamped once the request has been started, not when it completes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                // isNew false keeps the existing rows and appends the response through addData.
                refreshList(false);
            }
        });

        mPickClassView.setOnClickListener(this);
        mPreviousDayBtn.setOnClickListener(this);
        mNextDayBtn.setOnClickListener(this);
        mRollCallDateTv.setOnClickListener(this);

        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent != null) {
            setIntent(intent);
            // A positive school id extra switches the user's school through changeUserSchool
            // before loading; 0 or a missing extra keeps the current school.
            int intentSchoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
            if(intentSchoolId > 0) {
                changeUserSchool(intentSchoolId, 0);
            }
            // Reads the intent just set above. A missing extra overwrites mMsgTarget with null,
            // and in class mode refreshList then shows the no-class toast.
            mMsgTarget = (MsgTarget) getIntent().getSerializableExtra(EXTRA_MSG_TARGET);

            refreshList(true);
        }
    }

    @Override
    public void initView() {
        super.initView();

        mPreviousDayBtn = (Button) findViewById(R.id.class_roll_call_log_previous_day_btn);
        mRollCallDateTv = (TextView) findViewById(R.id.class_roll_call_log_date_tv);
        mNextDayBtn = (Button) findViewById(R.id.class_roll_call_log_next_day_btn);

        mPickClassView = findViewById(R.id.class_roll_call_log_pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.class_roll_call_log_class_name_tv);
        mRollCallCountTv = (TextView) findViewById(R.id.class_roll_call_count_tv);
        mList = (XListView) findViewById(R.id.class_roll_call_log_list);
        mTabRg = (RadioGroup) findViewById(R.id.class_roll_call_log_tab_rg);
    }

    //----------- -----------   active Menu begin
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // The activity's own views are tried first; if none matches, the helper's views, including
        // the menu layout, are searched.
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
        // Every setContentView variant funnels into the three-argument form, so the helper always
        // learns the above-content view. Inflating with a null root means the layout is given
        // MATCH_PARENT params here.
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

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // Behind content goes only to the helper, never to the activity's own content.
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
        // Before the menu opens, the fragment is switched to class targets with the current class
        // pre-checked; the list is empty when no class is chosen.
        ArrayList<Long> checkedIds = new ArrayList<Long>();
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
        // The helper gets the key first; when it returns true the key counts as consumed and the
        // activity's own handling is skipped.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b)
            return b;

        return super.onKeyUp(keyCode, event);
    }

    //----------- -----------   active Menu end

    @Override
    public void onHeaderMenuClick() {
        mHelper.toggle();
    }

    @Override
    public void onCancel() {
        // Cancelling closes the menu and keeps the previous class and list.
        mHelper.showContent();
    }

    @Override
    public void onDone(ArrayList<MsgTarget> selectedMsgTarget) {
        mHelper.showContent();

        // Only the first selected target is used. A null or empty selection keeps the previous
        // class, and if one exists the list still reloads.
        if (selectedMsgTarget != null && selectedMsgTarget.size() > 0) {
            mMsgTarget = selectedMsgTarget.get(0);
        }
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);

            refreshList(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_roll_call_log_pick_class_ll:
                showMenu();
                break;
            case R.id.class_roll_call_log_date_tv:
                // The picker opens on the current calendar day. Calendar.MONTH and DatePicker's
                // monthOfYear are both zero-based, so the month is copied without an offset.
                DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker monthDayPicker, int year, int monthOfYear, int dayOfMonth) {
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DATE, dayOfMonth);

                        refreshList(true);
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
                picker.show();
                break;
            case R.id.class_roll_call_log_previous_day_btn:
                // Calendar.add rolls across month and year boundaries; for example, going back one
                // day from March 1 lands on the last day of February.
                mCalendar.add(Calendar.DATE, -1);
                refreshList(true);
                break;
            case R.id.class_roll_call_log_next_day_btn:
                mCalendar.add(Calendar.DATE, 1);
                refreshList(true);
                break;
        }
    }

    /**
     * isNew true starts a fresh load, clearing rows and showing the progress dialog. isNew false
     * appends to the current rows.
     */
    private void refreshList(boolean isNew) {
        if (mMsgTarget != null) {
            // The labels are updated before the selection check, so they reflect the current class
            // and day even when no request is sent.
            mClassNameTv.setText(mMsgTarget.targetName);
        }
        mRollCallDateTv.setText(sdf.format(mCalendar.getTime()));

        // In class mode with no class chosen, only a toast is shown; no request is made and the
        // list is left as it is.
        if (!mShowAllClass && mMsgTarget == null) {
            Tool.toastMsg(ClassRollCallLogActivity.this, R.string.no_class_selected_activity_class_roll_call_log);
        } else {
            if (isNew) {
                mListStartIndex = 0;
                // Clearing the adapter first stops the previous day's rows from staying visible
                // while the new day loads.
                mClassRollCallLogListAdapter.setData(null);

                showProgressDialog(R.string.loading);
            }

            getListPageCount();
            getListMaxCount();

            User user = getUser_2();

            // Target id 0 is sent in school mode. In class mode the check above guarantees that
            // mMsgTarget is non-null here.
            ApiHelper.getApiService()
                    .getClassRollCallRecord(user.userId, user.schoolId, (mShowAllClass ? 0 : mMsgTarget.targetId),
                            new QueryDate(mCalendar.getTime()),
                            user.apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<RollCallItem>>(getApplicationContext(), true) {
                        // The XListView header and footer indicators are stopped only once the
                        // stream completes.
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            onLoad();
                        }

                        @Override
                        public void onNext(List<RollCallItem> rollCallItems) {
                            if (isNew) {
                                mClassRollCallLogListAdapter.setData(rollCallItems);
                            } else {
                                mClassRollCallLogListAdapter.addData(rollCallItems);
                            }

                            int rcSize = rollCallItems.size();
                            if (rcSize == 0) {
                                // An empty response scrolls back to the first item after the
                                // header.
                                mList.setSelectionAfterHeaderView();
                            }
                            mListStartIndex += rcSize;
                            if (rollCallItems.size() == 0) {
                                Tool.toastMsg(ClassRollCallLogActivity.this,
                                        R.string.no_students_for_roll_call_activity_class_roll_call_log);
                            }

                            // The tally covers only this response. For example, statuses ARRIVED,
                            // LATE, SICK, PERSONAL and NO_SHOW give a total of 5 with counts 1, 1,
                            // 2 and 1. An item with any other status adds only to the total.
                            int totalCount = 0;
                            int onDutyCount = 0;
                            int outCount = 0;
                            int sickCount = 0;
                            int absenceCount = 0;
                            // Tally the roll call status codes for the summary line
                            for (RollCallItem item : rollCallItems) {
                                totalCount++;
                                int rollCallStatus = item.rollCallStatus;
                                if (rollCallStatus == RollCallItem.ROLL_CALL_STATUS_ARRIVED) {
                                    onDutyCount++;
                                } else if (rollCallStatus == RollCallItem.ROLL_CALL_STATUS_LATE) {
                                    // Late arrivals are counted in outCount, which fills the third
                                    // slot of the summary.
                                    outCount++;
                                } else if (rollCallStatus == RollCallItem.ROLL_CALL_STATUS_SICK ||
                                        rollCallStatus == RollCallItem.ROLL_CALL_STATUS_PERSONAL) {
                                    sickCount++;
                                } else if (rollCallStatus == RollCallItem.ROLL_CALL_STATUS_NO_SHOW) {
                                    absenceCount++;
                                }
                            }

                            // The format arguments are, in order: total, arrived, late, sick plus
                            // personal, and no-show.
                            mRollCallCountTv.setText(getString(R.string.class_roll_call_count_format,
                                    String.valueOf(totalCount),
                                    String.valueOf(onDutyCount),
                                    String.valueOf(outCount),
                                    String.valueOf(sickCount),
                                    String.valueOf(absenceCount)));
                        }
                    });
        }
    }

    /**
     * Ends both pull states after every completed load, whether it was a refresh or an append.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
