/*
 * Shows one class's roll-call log for a chosen day in two tabs: every student, or only those not
 * yet checked in. The user can page through the log, filter it by name, pick phone numbers to
 * dial, and submit marked students for today. onActivityCreated reads the user's ids, wires the
 * listeners and picks a class from the local SQLite cache or the network, then loads the list.
 * Changes of date, tab or class all go through refreshList(true), which resets paging; each
 * finished load then fetches the summary counts. mCalendar, mRequestType, mMsgTarget and
 * mListStartIndex are the state shared by these paths, and a class chosen in the host's secondary
 * menu reaches the fragment through a callback registered only while it is resumed.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.QrRollCallListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallPhoneBook;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLog;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLogStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QrRollCallFragment extends BaseFragment implements View.OnClickListener {
    private BaseActivity mBaseActivity;

    private Button mHeaderRightBtn;
    private Button mPreviousDayBtn;
    private TextView mRollCallDateTv;
    private Button mNextDayBtn;
    private TextView mClassNameTv;
    private View mPickClassView;
    private XListView mList;
    private TextView mLogStatusTv;
    private EditText mSearchEt;
    private RadioGroup mTabRg;

    private TextView mTitleStudentName;
    private TextView mTitleArriveTime;
    private TextView mTitleLeaveTime;
    private TextView mTitlePickUpNoti;
    private TextView mTitleCallOut;

    // 3: all students tab, 4: unchecked students tab
    private int mRequestType;
    private QrRollCallListAdapter mQrRollCallListAdapter;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private MsgTarget mMsgTarget;

    /**
     * Offset of the next page to request; refreshList resets it to 0 when it drops data and
     * advances it by the number of rows received.
     */
    private int mListStartIndex;
    private Calendar mCalendar;
    /**
     * Time of the last pull-to-refresh in epoch milliseconds; 0 means no pull has happened yet,
     * and the touch listener then shows the "just now" label.
     */
    private long mLastRefreshTime;

    public static QrRollCallFragment newInstance() {
        return new QrRollCallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the day being viewed, starting at the current date and time; the day buttons, the
        // date picker, the list request, the status request and the submit-button check all read
        // or change this one instance.
        mCalendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_roll_call, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);

        mPreviousDayBtn = (Button) view.findViewById(R.id.qr_roll_call_previous_day_btn);
        mRollCallDateTv = (TextView) view.findViewById(R.id.qr_roll_call_date_tv);
        mNextDayBtn = (Button) view.findViewById(R.id.qr_roll_call_next_day_btn);

        mClassNameTv = (TextView) view.findViewById(R.id.qr_roll_call_class_name_tv);
        mPickClassView = view.findViewById(R.id.qr_roll_call_pick_class_ll);
        mList = (XListView) view.findViewById(R.id.qr_roll_call_list);
        mLogStatusTv = (TextView) view.findViewById(R.id.qr_roll_call_log_status_tv);
        mSearchEt = (EditText) view.findViewById(R.id.qr_roll_call_student_name_et);
        mTabRg = (RadioGroup) view.findViewById(R.id.qr_roll_call_tab_rg);

        mTitleStudentName = (TextView) view.findViewById(R.id.qr_roll_call_title_student_name);
        mTitleArriveTime = (TextView) view.findViewById(R.id.qr_roll_call_title_arrive_time);
        mTitleLeaveTime = (TextView) view.findViewById(R.id.qr_roll_call_title_leave_time);
        mTitlePickUpNoti = (TextView) view.findViewById(R.id.qr_roll_call_title_pickup);
        mTitleCallOut = (TextView) view.findViewById(R.id.qr_roll_call_title_call_out);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_qr_roll_call));

        // Starts on the all-students tab, matching the column titles the layout shows first.
        mRequestType = 3;
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.qr_roll_call_all_rb:
                        mRequestType = 3;
                        setListTitle(mRequestType);
                        break;
                    case R.id.qr_roll_call_uncheck_rb:
                        mRequestType = 4;
                        setListTitle(mRequestType);
                        break;
                }
                // Any tab change reloads from the first page. An id not handled by the switch
                // leaves mRequestType as it was but still reloads.
                refreshList(true);
            }
        });

        // Shows the date before any request so the header is filled even if no class is found.
        mRollCallDateTv.setText(sdf.format(mCalendar.getTime()));
        mQrRollCallListAdapter = new QrRollCallListAdapter(mBaseActivity, new QrRollCallListAdapter.Callback() {
            @Override
            public void callPhone(long userId) {
                 // The progress dialog goes up before the phone-book request; a null result or an
                 // empty phone list ends here with no dialog.
                 mBaseActivity.showProgressDialog(R.string.loading);
                ApiHelper.getApiService().getSingleFunCallPhoneBook(
                        mUserId, mSchoolId, userId, mApiToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<FunCallPhoneBook>(getContext(), true) {
                            @Override
                            public void onNext(FunCallPhoneBook funCallPhoneBook) {
                            	  if(funCallPhoneBook!=null){
                                      final ArrayList<FunCallPhoneBook.Phone> phoneList =funCallPhoneBook.toPhoneList();
										  	  if (phoneList.size() == 0) return;
											  new AlertDialog.Builder(getContext())
						                          .setTitle(R.string.call_out)
						                          .setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item, phoneList),
								                          new DialogInterface.OnClickListener() {
														@Override
							                              public void onClick(DialogInterface dialog, int which) {
								                              	FunCallPhoneBook.Phone phone = phoneList.get(which);
								                              	// ACTION_DIAL only opens the dialer with the number
								                              	// filled in, so no call is placed without the user
								                              	// pressing call.
								                              	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.tel));
								                              	startActivity(intent);
                                                              }
                                                          }).show();
                                      }
                            }
                        });
            }
        });
        mList.setAdapter(mQrRollCallListAdapter);
        // Load-more stays off until a response returns a full page; refreshList turns it on or off
        // after each page.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // Integer division gives whole minutes: a refresh 150000 ms ago shows as 2
                    // minutes, and anything under 60000 ms, or no refresh yet, shows "just now".
                    if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 60000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,
                                (now - mLastRefreshTime) / 60000));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false lets the list go on handling the touch, so this listener only
                // updates the refresh label ahead of a pull.
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The timestamp is taken when the request is sent, not when its response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs in the adapter on every edit and sends no request; a reload
                // replaces the adapter's rows.
                if (mQrRollCallListAdapter != null) {
                    mQrRollCallListAdapter.search(s.toString());
                }
            }
        });

        mPreviousDayBtn.setOnClickListener(this);
        mNextDayBtn.setOnClickListener(this);
        mRollCallDateTv.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);
        mHeaderRightBtn.setOnClickListener(this);
        mHeaderRightBtn.setText(R.string.submit);
        // Cached classes are used first; only when the cache holds none is the server asked, and
        // the first class in either list becomes the selection.
        ArrayList<MsgTarget> list = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
        if (list.size() > 0) {
            mMsgTarget = list.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshList(true);
        } else {
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                        @Override
                        public void onNext(List<MsgTarget> msgTargets) {
                            if (msgTargets.size() > 0) {
                                // Stores the fetched classes so the next start can skip this
                                // request.
                                SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, msgTargets);
                                // The user may already have chosen a class from the secondary menu
                                // while this request was running; that choice is kept and no
                                // second load starts.
                                if (mMsgTarget == null) {
                                    mMsgTarget = msgTargets.get(0);
                                    mClassNameTv.setText(mMsgTarget.targetName);
                                    refreshList(true);
                                }
                            } else {
                                Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_study_record);
                            }
                        }
                    });
        }
    }

    /**
     * dropData true restarts from offset 0, shows the loading dialog and replaces the adapter's
     * rows; false asks for the next page from mListStartIndex and appends it.
     */
    private void refreshList(boolean dropData) {
        mRollCallDateTv.setText(sdf.format(mCalendar.getTime()));
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
        }
        // Without a class nothing is requested; onLoad still stops any pull-to-refresh or
        // load-more indicator so it does not stay spinning.
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected_fragment_study_record);
            onLoad();
            return;
        }
        if (dropData) {
        	mListStartIndex=0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        // Page size and the total-row cap come from the activity and are read again on each call.
        final int listPageCount = mBaseActivity.getListPageCount();
        final int listMaxCount = mBaseActivity.getListMaxCount();
        // A final copy so the anonymous subscriber below can capture the flag.
        final boolean fDropData = dropData;
        ApiHelper.getApiService().getSchoolCheckLog(
                mBaseActivity.getUser_2().userId,
                mBaseActivity.getUser_2().schoolId,
                mRequestType, mMsgTarget.targetId, "",
                new QueryDate(mCalendar.getTime()),
                mListStartIndex,
                listPageCount,
                mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SchoolCheckLog>>(getContext(), false) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                        // The counts are fetched only after the list request completes, so the
                        // status line follows the latest list load; by then refreshList has
                        // checked that a class is set.
                        refreshRollCallStatus();
                    }

                    @Override
                    public void onNext(List<SchoolCheckLog> list) {
                        // Runs before the null check, so the submit button's visibility is updated
                        // even when no list comes back; the result tells the adapter whether the
                        // viewed day is today.
                        boolean b = setRightBtnVisibily(mRequestType);
                        if (list == null) return;
                        if (fDropData) {
                            // A full reload also tells the adapter which tab the rows belong to;
                            // appended pages keep the tab given at the last full reload.
                            mQrRollCallListAdapter.setData(mRequestType == 4, b, list);
                        } else {
                            mQrRollCallListAdapter.addData(b, list);
                        }
                        int size = list.size();
                        // An empty page scrolls back to the first row below the header.
                        if (size == 0) {
                            mList.setSelectionAfterHeaderView();
                        }
                        // For example, offset 0 plus 20 rows gives 20, so the next load-more
                        // starts from the 21st row.
                        mListStartIndex = mListStartIndex + size;
                        int count = mQrRollCallListAdapter.getCount();
                        // With a page size of 20 and a cap of 200, a full page of 20 and 20 rows
                        // shown enables load-more; a short page of 15, or reaching 200 rows,
                        // disables it.
                        if (size >= listPageCount && count < listMaxCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        // The empty message depends on the tab; it shows only when the adapter
                        // holds no rows after this page.
                        if (count == 0) {
                            Tool.toastMsg(mBaseActivity,
                                    mRequestType == 4 ?
                                            R.string.no_unchecked_log_fragment_qr_roll_call :
                                            R.string.no_checked_log_fragment_qr_roll_call );
                        }
                    }
                });

    }

    /**
     * Asks for the day's summary counts for the current class, with the date sent in compact
     * yyyyMMdd form.
     */
    private void refreshRollCallStatus() {
        ApiHelper.getApiService().getSchoolCheckLogStatus(mUserId, mSchoolId, mMsgTarget.targetId, sdf2.format(mCalendar.getTime()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<SchoolCheckLogStatus>(mBaseActivity, true) {
                    @Override
                    public void onNext(SchoolCheckLogStatus schoolCheckLogStatus) {
                        if (schoolCheckLogStatus == null) return;
                        // The tab is read when the response arrives, so the status line uses the
                        // format of the tab showing at that moment.
                        if (mRequestType == 3) {
                            mLogStatusTv.setText(getString(R.string.qr_roll_call_log_status_format_01,
                                    schoolCheckLogStatus.expectCount,
                                    schoolCheckLogStatus.realCount));
                        } else {
                            mLogStatusTv.setText(getString(R.string.qr_roll_call_log_status_format_02,
                                    schoolCheckLogStatus.noArrivedCount));
                        }
                    }
                });
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one started the load.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * Relabels the column headers for the tab; the pick-up column shows only on the all-students
     * tab and the call-out column only on the unchecked tab.
     */
    private void setListTitle(int requestType) {
        switch (requestType) {
            case 3:
                mTitleStudentName.setText(R.string.student_name_fragment_qr_roll_call);
                mTitleArriveTime.setText(R.string.school_arrive_time_fragment_qr_roll_call);
                mTitleLeaveTime.setText(R.string.school_leave_time_fragment_qr_roll_call);
                mTitlePickUpNoti.setVisibility(View.VISIBLE);
                mTitleCallOut.setVisibility(View.GONE);
                break;
            case 4:
                mTitleStudentName.setText(R.string.student_name_fragment_qr_roll_call);
                mTitleArriveTime.setText(R.string.late_sign_up_fragment_qr_roll_call);
                mTitleLeaveTime.setText(R.string.notify_parent_fragment_qr_roll_call);
                mTitlePickUpNoti.setVisibility(View.GONE);
                mTitleCallOut.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Both strings come from the same yyyy/MM/dd pattern, which is exactly 10 characters, so they
     * are compared by calendar day and not by time. Submitting is offered only when the viewed day
     * is today.
     */
    private boolean setRightBtnVisibily(int requestType) {
        String targetDate = sdf.format(mCalendar.getTime()).substring(0, 10);
        String today = sdf.format(new Date()).substring(0, 10);
        if (today.compareTo(targetDate) == 0) {
            mHeaderRightBtn.setVisibility(View.VISIBLE);
            return true;
        } else {
            mHeaderRightBtn.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to MainActivity, so the fragment expects to be hosted there. The
        // callback is set here and removed in onPause, so a class picked while the fragment is
        // paused does not reach it.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    mMsgTarget = msgTarget;
                    // A null choice clears the class name, and refreshList then shows the no-class
                    // message without sending a request.
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshList(true);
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
        int id = v.getId();
        // The keyboard is hidden for every click, including ones that open dialogs.
        Tool.hideKeyboard(getActivity());
        switch (id) {
            case R.id.header_right_btn:
                if (mBaseActivity == null) return;
                // The check type and input type codes depend only on the tab: 1 and "5" on the
                // unchecked tab, 2 and "6" on the all-students tab.
                int checkType = mRequestType == 4 ? 1 : 2;
                String inputType = mRequestType == 4 ? "5" : "6";
                ArrayList<Long> notifyParentList;
                ArrayList<Long> lateSignUpList;
                // On the unchecked tab the notify-parent and late sign-up ids are sent; on the
                // all-students tab the pick-up and leave ids take those two places in the request.
                if (mRequestType == 4) {
                    notifyParentList = mQrRollCallListAdapter.getNotifyParentUserIdList();
                    lateSignUpList = mQrRollCallListAdapter.getLateSignupUserIdList();
                } else {
                    notifyParentList = mQrRollCallListAdapter.getPickUpUserIdList();
                    lateSignUpList = mQrRollCallListAdapter.getLeaveUserIdList();
                }
                // When both lists are empty a message is shown and no confirmation dialog appears.
                if (notifyParentList.size() == 0 && lateSignUpList.size() == 0) {
                    Tool.toastMsg(mBaseActivity, R.string.please_check_contact_book_student);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity)
                        .setMessage(getString(R.string.sure_to_submit_activity_add_msg))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The header button is hidden and a progress dialog shown before
                                // the post goes out.
                                mBaseActivity.hiddenHeaderRightBtn();
                                mBaseActivity.showProgressDialog(R.string.processing);
                                BodyParam.SchoolCheckLogRecord schoolCheckLog = new BodyParam.SchoolCheckLogRecord();
                                schoolCheckLog.userId = mUserId;
                                schoolCheckLog.schoolId = mSchoolId;
                                schoolCheckLog.checkType = checkType;
                                schoolCheckLog.apiToken = mApiToken;
                                schoolCheckLog.userIdList = lateSignUpList;
                                schoolCheckLog.notifyUserIdList = notifyParentList;
                                schoolCheckLog.inputType = inputType;
                                ApiHelper.getApiService().postSchoolCheckLog(schoolCheckLog)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                            @Override
                                            public void onCompleted() {
                                                super.onCompleted();
                                            }

                                            @Override
                                            public void onNext(RequestResult<String> stringRequestResult) {
                                                // Every result code is shown as a message; only a
                                                // positive code reloads the list from the first
                                                // page.
                                                int resId = ResultCodeTable.getMsgResId(stringRequestResult.code);
                                                Tool.toastMsg(mBaseActivity, resId);
                                                if (stringRequestResult.code > 0) {
                                                    refreshList(true);
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                mBaseActivity.showAlertDialog(builder);
                break;
            case R.id.qr_roll_call_previous_day_btn:
                // Calendar.add rolls over month and year, so stepping back from the first of a
                // month goes to the last day of the month before.
                mCalendar.add(Calendar.DATE, -1);
                refreshList(true);
                break;
            case R.id.qr_roll_call_date_tv:
                // DatePicker months start at 0 like Calendar.MONTH, so values pass straight
                // through. Only the date fields change; the time of day in mCalendar is kept.
                final DatePickerDialog dateDialog = new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DATE, dayOfMonth);
                        refreshList(true);
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
                dateDialog.show();
                break;
            case R.id.qr_roll_call_next_day_btn:
                mCalendar.add(Calendar.DATE, 1);
                refreshList(true);
                break;
            case R.id.qr_roll_call_pick_class_ll:
                ((MainActivity) getActivity()).showSecondaryMenu(mMsgTarget == null ? 0L : mMsgTarget.targetId);
                break;
        }
    }

    /**
     * Every use of these formatters is in a UI listener, a lifecycle method or a subscriber
     * callback observed on the main thread, so they are never used from two threads at once. They
     * are initialised when the fragment is constructed, before onActivityCreated first uses them.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
}
