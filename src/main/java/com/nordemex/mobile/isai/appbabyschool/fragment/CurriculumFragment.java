/*
 * Shows a month calendar of a user's courses and lists the courses of the selected day below it.
 * onActivityCreated reads the user from the host activity, wires the calendar, the month buttons,
 * the tabs and the student picker, then starts the first load. loadData fetches one month and
 * turns each dated class into a calendar Event that carries its ClassItem; refreshList builds rows
 * from the events of the day held in mCalendar. mCalendar is the shared selection that day clicks
 * and month scrolls write and that loading and listing read. For parents, the chosen child's
 * targetId replaces the user id in requests and in the detail screen's extras.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CurriculumDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.CurriculumModel;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CurriculumFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * sdf gives the month header text, sdf1 gives the month key sent to the server, and sdf2
     * parses the slash-separated day strings in the response; each is used only on the main
     * thread.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 MM月", Locale.getDefault());
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM", Locale.getDefault());
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    /**
     * Set in onActivityCreated and used as the context for dialogs, inflation and intents, so
     * nothing here may run before that callback.
     */
    private BaseActivity mBaseActivity;

    private String mApiToken;
    private int mSchoolId;
    private long mUserId;
    // 是否為園長
    private boolean mIsDirector;
    // 是否為家長
    private boolean mIsParent;
    // 是否展示全班
    private boolean mIsAllClass;
    /**
     * For a parent this holds the child picked in the spinner, and its targetId is the id used for
     * loading and for the detail screen.
     */
    private MsgTarget mMsgTarget;
    private RadioGroup mTabRg;
    private LinearLayout mPickStudLl;
    private Spinner mStudSp;
    private ImageView mPrevBtn;
    private TextView mDateTv;
    private ImageView mNextBtn;
    private CompactCalendarView mCalendarView;
    /**
     * Holds the selected day; the month part picks what loadData fetches, and the full date picks
     * which events refreshList shows.
     */
    private Calendar mCalendar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mList;


    public CurriculumFragment() {
        // Required empty public constructor
    }

    public static CurriculumFragment newInstance() {
        CurriculumFragment fragment = new CurriculumFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; all listeners and data loading wait for onActivityCreated, once
        // the host activity and its user are available.
        View fragmentView = inflater.inflate(R.layout.fragment_curriculum, container, false);
        mTabRg = fragmentView.findViewById(R.id.curriculum_rg);
        mPickStudLl = fragmentView.findViewById(R.id.pick_stud_ll);
        mStudSp = fragmentView.findViewById(R.id.student_sp);
        mPrevBtn = fragmentView.findViewById(R.id.prev_btn);
        mDateTv = fragmentView.findViewById(R.id.date_tv);
        mNextBtn = fragmentView.findViewById(R.id.next_btn);
        mCalendarView = fragmentView.findViewById(R.id.curriculum_compact_calendar);
        mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
        mList = fragmentView.findViewById(R.id.course_list);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();

        setHeaderTitle(getString(R.string.title_fragment_curriculum));

        User user = mBaseActivity.getUser_2();
        // Without a user nothing is wired, so the calendar stays empty and the buttons do nothing.
        if (user == null) return;
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        // A level above LEVEL_TEACHER counts as director and a level at or below LEVEL_PARENT
        // counts as parent; these two flags decide the tab visibility, the request flag, the
        // student picker and the teacher-name column.
        mIsDirector = user.userLevel > User.LEVEL_TEACHER;
        mIsParent = (user.userLevel <= User.LEVEL_PARENT);

        mMsgTarget = new MsgTarget();

        mCalendar = Calendar.getInstance();
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        refreshDateTv();

        // A pull to refresh makes no request; it only rebuilds the list from events already in the
        // calendar for the selected day, then stops the spinner at once.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                List<Event> events = mCalendarView.getEvents(mCalendar.getTime());
                refreshList(events);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // The seven labels start with Sunday to match the first day of week set just below.
        String[] monthNames = new String[]{"Sun", "Mon", "Tue",
                "Wed", "Thu", "Fri", "Sat"};

        mCalendarView.setCurrentDate(mCalendar.getTime());
        mCalendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        mCalendarView.setEventIndicatorStyle(3);
        mCalendarView.setDayColumnNames(monthNames);
        mCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        mCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Keeps the clicked day as the selection, so a later pull to refresh or a reload
                // for this month lists the same day.
                mCalendar.setTime(dateClicked);
                List<Event> events = mCalendarView.getEvents(dateClicked);
                refreshList(events);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Moving to a new month selects its first day, so after the reload the list shows
                // that day's courses, and the header follows the new month.
                mCalendar.setTime(firstDayOfNewMonth);
                refreshDateTv();
                loadData();
            }
        });

        // tab切換
        if (!mIsDirector) {
            // Only non-directors get the tabs; the first tab requests the user's own courses and
            // the second sets mIsAllClass for the whole class, and each change reloads the month.
            mTabRg.setVisibility(View.VISIBLE);
            ((RadioButton) getView().findViewById(R.id.curriculum_rb_01)).setChecked(true);
            mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.curriculum_rb_01:
                            mIsAllClass = false;
                            break;
                        case R.id.curriculum_rb_02:
                            mIsAllClass = true;
                            break;
                    }
                    loadData();
                }
            });
        } else {
            // Directors never see the tabs, and their requests always ask for the full set through
            // the mIsDirector flag.
            mTabRg.setVisibility(View.GONE);
            mTabRg.setOnCheckedChangeListener(null);
        }

        // Parents load nothing directly; the first load comes from the spinner's item-selected
        // callback once the child list arrives.
        if (mIsParent) {
            mPickStudLl.setVisibility(View.VISIBLE);
            getChildList();
        } else {
            mPickStudLl.setVisibility(View.GONE);
            loadData();
        }
    }

    private void getChildList() {
        ApiHelper.getApiService()
                .getMsgTarget(
                        mUserId,
                        mSchoolId,
                        8,
                        mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
                    @Override
                    public void onNext(final List<MsgTarget> list) {
                        // An empty or missing child list leaves the spinner empty, so a parent
                        // never loads any curriculum.
                        if (list == null || list.size() == 0)
                            return;

                        if (list == null || list.size() == 0)
                            return;

                        // With one child, the background is removed and every touch is consumed,
                        // so the spinner cannot be opened, but it still selects that only child.
                        if (list.size() == 1) {
                            // 只有一個學生時，無法選取
                            mStudSp.setBackground(null);
                            mStudSp.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // 消耗觸摸事件，無任何動作
                                    return true;
                                }
                            });
                        }

                        // 绑定数据源
                        ArrayAdapter adapter = new ArrayAdapter<MsgTarget>(getContext(), R.layout.common_spinner_item, R.id.common_spinner_text, list);
                        // 绑定 Adapter到控件
                        adapter.setDropDownViewResource(R.layout.common_spinner_item);
                        // Setting the adapter makes the spinner select position 0, and the
                        // resulting onItemSelected call performs the first load for the first
                        // child.
                        mStudSp.setAdapter(adapter);

                        // 添加事件Spinner事件监听
                        mStudSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                MsgTarget msgTarget = (MsgTarget) parent.getItemAtPosition(position);
                                // Each new selection replaces the shared target before loadData
                                // reads its targetId.
                                mMsgTarget = msgTarget;
                                loadData();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                });
    }

    private void loadData() {
        // The month of the selected day becomes a six-digit year-and-month key, so any day in the
        // fifth month of a year gives a key ending in 05.
        String yyyyMM = sdf1.format(mCalendar.getTime());
        long userId = mIsParent ? mMsgTarget.targetId : mUserId;

        // The progress dialog opens before the request, and the subscriber is built with the
        // activity so the response is handled on the main thread.
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().
                getCurriculum(mSchoolId, userId, yyyyMM, mApiToken, mIsDirector || mIsAllClass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<CurriculumModel>>(mBaseActivity, true) {
                    @Override
                    public void onNext(RequestResult<CurriculumModel> result) {
                        if (result == null)
                            return;

                        // A failed result leaves the old events and rows in place; a successful
                        // one clears both before adding the new month.
                        if (result.success) {
                            List<CurriculumModel.DateItem> date_list = result.content.date_list;
                            mCalendarView.removeAllEvents();
                            mList.removeAllViews();
                            if (date_list != null && date_list.size() > 0) {
                                for (CurriculumModel.DateItem dateItem : date_list) {
                                    // Entries without a date string are skipped, so they add no
                                    // events.
                                    if (TextUtils.isEmpty(dateItem.date))
                                        continue;

                                    List<CurriculumModel.ClassItem> class_list = dateItem.class_list;
                                    long date = 0;
                                    try {
                                        // If parsing fails, date stays 0 and the classes of that
                                        // entry are still added as events at time 0, outside the
                                        // shown month.
                                        date = sdf2.parse(dateItem.date).getTime();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (class_list != null && class_list.size() > 0) {
                                        for (CurriculumModel.ClassItem classItem : class_list) {
                                            // Each class becomes its own event with the same
                                            // color, so a day with three classes gets three events
                                            // and later three rows.
                                            Event event = new Event(Color.rgb(255, 116, 121), date, classItem);
                                            mCalendarView.addEvent(event);
                                        }
                                    }
                                }
                                // After all events are added, the rows are rebuilt for the
                                // selected day; an empty date_list only clears the calendar and
                                // list.
                                List<Event> events = mCalendarView.getEvents(mCalendar.getTime());
                                refreshList(events);
                            }
                        }

                    }
                });
    }

    private void refreshDateTv() {
        // Writes the month of mCalendar in the header pattern, so it changes only on month scrolls
        // and at startup.
        mDateTv.setText(sdf.format(mCalendar.getTime()));
    }

    private void refreshList(List<Event> events) {
        // Rows are always cleared first, so a day without events ends with an empty list.
        mList.removeAllViews();
        if (events == null || events.size() == 0)
            return;

        for (Event event : events) {
            // The cast holds because loadData only ever adds events whose data is a ClassItem.
            final CurriculumModel.ClassItem course = (CurriculumModel.ClassItem) event.getData();
            View view = View.inflate(mBaseActivity, R.layout.list_item_curriculum_course, null);
            TextView nameTv = view.findViewById(R.id.course_name_tv);
            TextView empNameTv = view.findViewById(R.id.course_emp_name_tv);
            // The row title is the lesson time, a space, then the class name.
            nameTv.setText(TextUtils.concat(course.lesn_time, " ", course.class_name));
            // The teacher name is shown only to directors and only when it is non-empty.
            empNameTv.setVisibility(mIsDirector && !TextUtils.isEmpty(course.emp_name) ? View.VISIBLE : View.GONE);
            empNameTv.setText(course.emp_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mBaseActivity, CurriculumDetailActivity.class);
                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", mSchoolId);
                    // The detail screen gets the same id that loadData used: the child's targetId
                    // for parents, otherwise the user's own id.
                    intent.putExtra("EXTRA_NAME_USER_ID", mIsParent ? mMsgTarget.targetId : mUserId);
                    intent.putExtra("EXTRA_NAME_ClASS_NO", course.class_no);
                    intent.putExtra("EXTRA_NAME_CLASS_LESSON_ID", course.lesn_id);
                    startActivity(intent);
                }
            });

            mList.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev_btn:
                // Scrolling the calendar triggers its month-scroll callback, which moves the
                // selection, updates the header and reloads, so the buttons need no other code.
                mCalendarView.scrollLeft();
                break;
            case R.id.next_btn:
                mCalendarView.scrollRight();
                break;
        }
    }
}
