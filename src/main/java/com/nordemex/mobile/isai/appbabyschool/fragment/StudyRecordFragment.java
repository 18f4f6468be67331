/*
 * Shows one class's study log entries for a single calendar day, with buttons that step a day back
 * or forward, a date picker, and a class picker served by the hosting MainActivity's secondary
 * menu. On activity creation it reads the user's id, school and token. It then takes the first
 * message target that SQLite returns for the school with argument 1. If none is cached, it fetches
 * the list from the API, stores it and uses its first entry. Every date change, class choice and
 * pull-to-refresh goes through refreshList, which repaints the date and class labels and requests
 * the logs for the current target and mCalendar. The class-choice callback is registered in
 * onResume and removed in onPause.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.StudyRecordListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.StudyLog;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudyRecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Formats only the date label; the request itself carries the full Date through QueryDate. It
     * is shared by all instances and is only used from refreshList on the main thread.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * The selected class. It stays null until the cache, the network or the secondary menu
     * supplies one, and while it is null refreshList only shows a toast.
     */
    private MsgTarget mMsgTarget;

    private Button mHeaderRightBtn;
    private View mPickClassView;
    private Button mPreviousDayBtn;
    private TextView mStudyRecordDateTv;
    private Button mNextDayBtn;
    private TextView mClassNameTv;
    private XListView mList;

    private StudyRecordListAdapter mStudyRecordListAdapter;
    /**
     * Wall-clock milliseconds of the last pull-to-refresh; 0 means never, which the touch listener
     * reports as "just now".
     */
    private long mLastRefreshTime;
    /**
     * The day being shown. It starts at the current instant and keeps that time of day through
     * later day steps and picker changes.
     */
    private Calendar mCalendar;

    public static StudyRecordFragment newInstance() {
        return new StudyRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_record, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mPreviousDayBtn = (Button) view.findViewById(R.id.study_record_previous_day_btn);
        mStudyRecordDateTv = (TextView) view.findViewById(R.id.study_record_date_tv);
        mNextDayBtn = (Button) view.findViewById(R.id.study_record_next_day_btn);
        mClassNameTv = (TextView) view.findViewById(R.id.study_record_class_name_tv);
        mPickClassView = view.findViewById(R.id.study_record_pick_class_ll);
        mList = (XListView) view.findViewById(R.id.study_record_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        User user = mBaseActivity.getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_study_record));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        mCalendar = Calendar.getInstance();
        // A non-empty cache lets the list load at once without waiting for the network.
        ArrayList<MsgTarget> cachedMsgTargetList = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
        if (cachedMsgTargetList.size() > 0) {
            mMsgTarget = cachedMsgTargetList.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshList();
        } else {
            // Runs on the io scheduler and delivers on the main thread, so onNext may arrive after
            // the user has already picked a class.
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1,
                    mApiToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> msgTargetList) {
                            if (msgTargetList.size() > 0) {
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, msgTargetList);
                                // Keeps a class the user chose from the menu while this request
                                // was in flight, instead of replacing it with the first fetched
                                // entry.
                                if (mMsgTarget == null) {
                                    mMsgTarget = msgTargetList.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshList();
                                }
                            }
                        }
                    });
        }
        // The cached branch has already called refreshList, but its result is posted to the main
        // thread and so arrives after this adapter exists.
        mStudyRecordListAdapter = new StudyRecordListAdapter(mBaseActivity);
        mList.setAdapter(mStudyRecordListAdapter);
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // Example: a last refresh 150000 ms ago gives 150000 / 60000 = 2, formatted as
                    // minutes ago. Anything under a minute, or no refresh yet, shows "just now".
                    if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 60000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / 60000));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false leaves scrolling and pull gestures to the list itself.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // Stamped when the request is issued, not when its response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            // Left empty because pull-to-load-more is disabled above.
            @Override
            public void onLoadMore() {

            }
        });
        mPickClassView.setOnClickListener(this);
        mPreviousDayBtn.setOnClickListener(this);
        mNextDayBtn.setOnClickListener(this);
        mStudyRecordDateTv.setOnClickListener(this);
        // While the network branch is still pending, mMsgTarget is null here, so this call only
        // sets the date label and shows the no-class toast.
        refreshList();
    }

    private void refreshList() {
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
        }
        mStudyRecordDateTv.setText(sdf.format(mCalendar.getTime()));
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_study_record);
        } else {
            // The request uses the target's id and the day in mCalendar.
            mBaseActivity.showProgressDialog(R.string.loading);
            ApiHelper.getApiService().getStudyLog(mUserId, mSchoolId,
                    mMsgTarget.targetId, new QueryDate(mCalendar.getTime())
                    , mApiToken).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<StudyLog>>(getContext(), true) {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Ends the pull-to-refresh header animation once the stream completes.
                            onLoad();
                        }

                        @Override
                        public void onNext(List<StudyLog> studyLogList) {
                            mStudyRecordListAdapter.setData(studyLogList);
                            // The adapter has already been given the empty list, so the toast
                            // accompanies a cleared list.
                            if (studyLogList.size() == 0) {
                                Tool.toastMsg(mBaseActivity, R.string.no_log_fragment_study_record);
                            }
                        }
                    });
        }
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * While this fragment is resumed, a class picked in the secondary menu is delivered here and
     * triggers a reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    mMsgTarget = msgTarget;
                    // A null selection blanks the label, and the refreshList call that follows
                    // then shows the no-class toast.
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshList();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_record_next_day_btn:
                // Calendar.add carries across month and year ends; for example, one day after the
                // last day of a month becomes the first of the next.
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                refreshList();
                break;
            case R.id.study_record_previous_day_btn:
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                refreshList();
                break;
            case R.id.study_record_date_tv:
                new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so they pass
                        // straight through. The lenient calendar recomputes only when read, so
                        // setting the month before the day does not roll an out-of-range day.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        refreshList();
                    }

                }, mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.study_record_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId);
                break;
        }
    }
}
