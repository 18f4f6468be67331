/*
 * Shows one class's fun-call log for one day, fetched from the API into an XListView. The shown
 * day lives in mCalendar and the shown class in mMsgTarget. The previous/next buttons, the date
 * picker, the class menu callback and pull-to-refresh each end in refreshList, which redraws both
 * labels and requests the log for that pair. The first class comes from the SQLite target list,
 * or, when that list is empty, from the API, whose result is also synced into SQLite. onResume
 * hands MainActivity a class-selection callback and onPause removes it, so menu choices reach this
 * fragment only while it is resumed.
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
import com.nordemex.mobile.isai.appbabyschool.adapter.FunCallLogListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallParentCallLog;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FunCallLogFragment extends BaseFragment implements View.OnClickListener {
    private Button mPreviousDayBtn;
    private Button mNextDayBtn;
    private TextView mFunCallDateTv;
    private Button mHeaderRightBtn;
    private TextView mClassNameTv;
    private View mPickClassView;
    private XListView mList;
    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Time of the last pull-to-refresh in epoch milliseconds; zero means no pull yet, which the
     * touch listener shows as "just now".
     */
    private long mLastRefreshTime;
    /**
     * Holds the day being shown; it is created in onCreate rather than with the view, so the
     * chosen day survives a rebuilt view on the same fragment instance.
     */
    private Calendar mCalendar;
    /**
     * Formats the date label as four-digit year, two-digit month and two-digit day separated by
     * slashes; it is static and shared by all instances.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private FunCallLogListAdapter mFunCallLogListAdapter;
    /**
     * Currently selected class; null until one is loaded from SQLite or the API, or when the menu
     * callback passes null.
     */
    private MsgTarget mMsgTarget;

    public static FunCallLogFragment newInstance() {
        return new FunCallLogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fun_call_log, container, false);
        mHeaderRightBtn = view.findViewById(R.id.header_right_btn);
        mPreviousDayBtn = view.findViewById(R.id.fun_call_previous_day_btn);
        mFunCallDateTv = view.findViewById(R.id.fun_call_date_tv);
        mNextDayBtn = view.findViewById(R.id.fun_call_next_day_btn);
        mClassNameTv = view.findViewById(R.id.fun_call_class_name_tv);
        mPickClassView = view.findViewById(R.id.fun_call_pick_class_ll);
        mList = view.findViewById(R.id.fun_call_log_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_fun_call_log));

        // The date label is drawn before any class is known, so it is filled even if no request is
        // ever made.
        mFunCallDateTv.setText(sdf.format(mCalendar.getTime()));
        mFunCallLogListAdapter = new FunCallLogListAdapter(mBaseActivity);
        mList.setAdapter(mFunCallLogListAdapter);
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // Example: a touch 150000 ms after the last refresh fails this test, and
                    // integer division gives 150000 / 60000 = 2, so the label reads two minutes
                    // ago.
                    if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60000L) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));

                    } else {
                        long deltaMinutes = (now - mLastRefreshTime) / 60000L;
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, deltaMinutes));
                    }
                }
                // Returning false leaves the event to XListView, so pull-to-refresh still receives
                // the gesture.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The time is taken when the request is started, not when its answer arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mList.setPullLoadEnable(false);

        mPreviousDayBtn.setOnClickListener(this);
        mNextDayBtn.setOnClickListener(this);
        mFunCallDateTv.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);

        mHeaderRightBtn.setOnClickListener(this);
        // The first stored target becomes the initial class; the same type argument 1 is passed to
        // the API call below, so both sources list the same kind of target.
        ArrayList<MsgTarget> list = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
        if (list.size() > 0) {
            mMsgTarget = list.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshList();
        } else {
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> targets) {
                            if (targets.size() > 0) {
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, targets);
                                // A class picked from the menu before this response arrives is
                                // kept rather than overwritten.
                                if (mMsgTarget == null) {
                                    mMsgTarget = targets.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshList();
                                }
                            } else {
                                // With no targets mMsgTarget stays null, so any later refreshList
                                // shows the same toast and makes no request.
                                Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_study_record);
                            }
                        }
                    });

        }
    }

    /**
     * Redraws the date and class labels first, then fetches the log for mMsgTarget on the day in
     * mCalendar; with no class it shows a toast, stops the refresh and shows no progress dialog.
     */
    private void refreshList() {
        mFunCallDateTv.setText(sdf.format(mCalendar.getTime()));
        if (mMsgTarget != null) mClassNameTv.setText(mMsgTarget.targetName);
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_study_record);
            onLoad();
            return;
        }
        mBaseActivity.showProgressDialog(R.string.loading);
        // The day is sent as the full mCalendar moment wrapped in QueryDate, together with the
        // selected class id.
        ApiHelper.getApiService().getFunCallParentCallLog(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId, mMsgTarget.targetId, new QueryDate(mCalendar.getTime()), mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<FunCallParentCallLog>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stopping the list's refresh state here resets the pull header once the
                        // request stream completes.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<FunCallParentCallLog> list) {
                        // An empty result clears the previous adapter data and shows a toast,
                        // so no rows from an earlier day or class stay on screen.
                        if (list == null) return;
                        if(list.size() == 0){
                            mFunCallLogListAdapter.setData(list);
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                            return;
                        }
                        mFunCallLogListAdapter.setData(list);

                    }
                });
    }

    /**
     * Resets both the pull header and the load-more footer of the XListView.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host activity is MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget select) {
                    mMsgTarget = select;
                    // A null selection blanks the label, and the refreshList call then shows the
                    // no-class toast instead of loading.
                    mClassNameTv.setText((mMsgTarget == null) ? "" : mMsgTarget.targetName);
                    refreshList();
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null)
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The keyboard is hidden on every click, including the header button, which matches no
        // case below and so does nothing else.
        Tool.hideKeyboard(getActivity());
        switch (id) {


            case R.id.fun_call_previous_day_btn:
                // Calendar.add carries across month and year ends, so stepping back from the first
                // of a month lands on the last day of the previous month.
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                refreshList();
                break;
            case R.id.fun_call_next_day_btn:
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                refreshList();
                break;
            case R.id.fun_call_date_tv:
                // The picker opens on the current day; DatePicker months are zero-based like
                // Calendar.MONTH, so the values pass through unchanged both ways.
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        refreshList();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.show();
                break;

            case R.id.fun_call_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu((mMsgTarget == null ? 0L : mMsgTarget.targetId));
                break;


        }
    }
}
