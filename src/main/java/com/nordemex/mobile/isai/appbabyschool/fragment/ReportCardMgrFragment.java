/*
 * Lets a user pick a class and, optionally, one of its programs, browse that class's report cards
 * in a paged list, open a card for editing, or add a new one from the header button. The class
 * comes from the local SQLite cache, or from the server when the cache is empty (the result is
 * then cached), or from MainActivity's secondary menu while the fragment is resumed. Choosing a
 * class resets the program and reloads through refreshStructList. Choosing a program, tapping
 * query, pulling to refresh or returning from an add all reload from offset zero through
 * refreshList. Returning from an edit only redraws the rows already loaded.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ReportCardListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportCardMgrFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These two request codes let onActivityResult tell a finished add from a finished edit.
     */
    private static final int REQUEST_CODE_ADD = 1111;
    private static final int REQUEST_CODE_UPDATE = 2222;
    /**
     * Shows month and day only; for example, the fifth of March is shown as "03/05", so the year
     * never appears in the date labels.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    /**
     * The selected class. It is null until one is loaded or picked, and refreshList sends no
     * request while it is null.
     */
    private MsgTarget mMsgTarget;
    /**
     * Program filter sent with each request. 0 means no program and is set again whenever the
     * class changes or the chosen class has no programs.
     */
    private long mProgramId;
    /**
     * Both calendars are filled in onCreate, changed only by the date pickers, and shown in the
     * start and end labels.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;
    private TextView mClassNameTv;
    private View mPickClassView;
    private TextView mProgramNameTv;
    private View mPickProgramView;
    private TextView mStartDateTv;
    private TextView mEndDateTv;
    private Button mQueryBtn;

    private ReportCardListAdapter mReportCardListAdapter;
    private XListView mList;

    private int mListStartIndex;

    private long mLastRefreshTime;

    public ReportCardMgrFragment() {
    }

    public static ReportCardMgrFragment newInstance() {
        return new ReportCardMgrFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Six months are subtracted before the day is moved to the month's minimum, so a current
        // month of August gives the first day of February. The end keeps the current month and
        // takes its last day, for example 30 in a 30-day month.
        mStartCalendar = Calendar.getInstance();
        mStartCalendar.add(Calendar.MONTH, -6);
        mStartCalendar.set(Calendar.DAY_OF_MONTH, mStartCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        mEndCalendar = Calendar.getInstance();
        mEndCalendar.set(Calendar.DAY_OF_MONTH, mEndCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_card_mgr, container, false);
        mHeaderRightBtn = (Button)view.findViewById(R.id.header_right_btn);
        mClassNameTv = (TextView)view.findViewById(R.id.report_card_class_name_tv);
        mPickClassView = view.findViewById(R.id.report_card_pick_class_ll);
        mList = (XListView)view.findViewById(R.id.report_card_list);
        mProgramNameTv = (TextView)view.findViewById(R.id.report_card_program_name_tv);
        mPickProgramView = view.findViewById(R.id.report_card_pick_program_ll);
        mStartDateTv = (TextView)view.findViewById(R.id.report_card_start_date_tv);
        mEndDateTv = (TextView)view.findViewById(R.id.report_card_end_date_tv);
        mQueryBtn = (Button)view.findViewById(R.id.report_card_query_btn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_score_report_card));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        // The class label stays blank until a class is known.
        mClassNameTv.setText("");
        mStartDateTv.setText(sdf.format(mStartCalendar.getTime()));
        mEndDateTv.setText(sdf.format(mEndCalendar.getTime()));
        mPickClassView.setOnClickListener(this);
        mPickProgramView.setOnClickListener(this);
        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
        mQueryBtn.setOnClickListener(this);

        // Type-1 targets for this school come from the local cache first, and the first entry is
        // selected automatically.
        final ArrayList<MsgTarget> msgTargetList = SQLiteHelper.getInstance(mBaseActivity).getMsgTargetList(mBaseActivity.getUser_2().schoolId, 1);
        if (msgTargetList.size() > 0) {
            mMsgTarget = msgTargetList.get(0);
            mClassNameTv.setText(mMsgTarget.targetName);
            refreshStructList();
        } else {
            // With an empty cache the targets are fetched from the server. The false flag passed
            // to BaseSubscriber differs from the true passed by refreshList.
            ApiHelper.getApiService().getMsgTarget(mUserId, mSchoolId, 1, mApiToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                @Override
                public void onNext(List<MsgTarget> list) {
                    if (list.size() > 0) {
                        // The list is saved to the cache so the next opening takes the local path
                        // above.
                        SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(mBaseActivity.getUser_2().schoolId, 1, list);
                        // A class may already have been picked from the secondary menu before this
                        // response arrived; in that case the server's first entry does not replace
                        // it.
                        if (mMsgTarget == null) {
                            mMsgTarget = list.get(0);
                            mClassNameTv.setText(mMsgTarget.targetName);
                            refreshStructList();
                        }
                    }
                }
            });
        }

        // The adapter is created after the class lookup may already have started a request. That
        // works because the response is delivered through the main-thread scheduler from an IO
        // thread, so onNext runs only after this method has returned.
        mReportCardListAdapter = new ReportCardListAdapter(mBaseActivity);
        mList.setAdapter(mReportCardListAdapter);
        mList.setPullLoadEnable(false);
        // Same "refreshed ago" logic as other lists: under a minute, or no refresh yet, shows
        // "just now", otherwise whole minutes.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        mList.setRefreshTime(getString(
                                R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / (60 * 1000)));
                    }
                }

                // Not consuming the event keeps scrolling and the pull gesture working.
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportCard reportCard = (ReportCard)parent.getItemAtPosition(position);
                // The card reaches the edit screen through a static setter rather than an intent
                // extra. An update result only redraws rows, so the list shows whatever the
                // adapter's objects hold afterwards.
                ReportCardEditActivity.setReportCard(reportCard);
                Intent intent = new Intent(mBaseActivity, ReportCardEditActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDATE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the editor leaves the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // A new card is not in the adapter yet, so the first page is fetched again.
        if (requestCode == REQUEST_CODE_ADD) {
            refreshList(true);
        } else if (requestCode == REQUEST_CODE_UPDATE) {
            if (mReportCardListAdapter != null) {
                mReportCardListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback exists only while the fragment is resumed and is removed in onPause, so
        // menu picks reach only the visible fragment. The cast requires the host to be
        // MainActivity.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    // A null pick clears the label, and refreshStructList then shows the no-class
                    // toast instead of loading.
                    mMsgTarget = msgTarget;
                    mClassNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
                    refreshStructList();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            ((MainActivity)getActivity()).removeSecondaryMenuCallback();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_card_pick_class_ll:
                ((MainActivity)getActivity()).showSecondaryMenu(mMsgTarget != null ? mMsgTarget.targetId : 0L);
                break;
            case R.id.header_right_btn:
                Intent intent = new Intent(mBaseActivity, ReportCardEditActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD);
                break;
            case R.id.report_card_pick_program_ll:
                // With no class or no programs the program filter is cleared to 0 and its label
                // emptied, so the next query covers the whole class.
                if (mMsgTarget == null || mMsgTarget.subTargets == null || mMsgTarget.subTargets.size() == 0) {
                    Tool.toastMsg(getContext(), R.string.course_no_program);
                    mProgramId = 0;
                    mProgramNameTv.setText("");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.label_choose_course_program)
                            .setAdapter(new ArrayAdapter<MsgTarget>(
                                            getContext(),
                                            android.R.layout.select_dialog_item,
                                            mMsgTarget.subTargets
                                    ),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The index given by which refers to the same
                                            // subTargets list that backs the ArrayAdapter, so
                                            // positions map one to one.
                                            MsgTarget msgTarget = mMsgTarget.subTargets.get(which);
                                            mProgramId = msgTarget.targetId;
                                            mProgramNameTv.setText(msgTarget.targetName);
                                            refreshList(true);
                                        }
                                    });
                    mBaseActivity.showAlertDialog(builder);
                }
                break;
            case R.id.report_card_start_date_tv:
                // The pickers open on the stored date. Picking a new one only updates the calendar
                // and its label and does not reload; a reload needs the query button or a refresh.
                new DatePickerDialog(
                        mBaseActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                mStartCalendar.set(Calendar.YEAR, year);
                                mStartCalendar.set(Calendar.MONTH, monthOfYear);
                                mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                mStartDateTv.setText(sdf.format(mStartCalendar.getTime()));
                            }
                        },
                        mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH),
                        mStartCalendar.get(Calendar.DAY_OF_MONTH)
                ).show();
                break;

            case R.id.report_card_end_date_tv:
                new DatePickerDialog(
                        mBaseActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                mEndCalendar.set(Calendar.YEAR, year);
                                mEndCalendar.set(Calendar.MONTH, monthOfYear);
                                mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                mEndDateTv.setText(sdf.format(mEndCalendar.getTime()));
                            }
                        },
                        mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH),
                        mEndCalendar.get(Calendar.DAY_OF_MONTH)
                ).show();
                break;

            // Query reloads from offset zero with the current class and program.
            case R.id.report_card_query_btn:
                refreshList(true);
                break;
        }
    }

    /**
     * Runs whenever the class changes. It drops any program picked for the previous class before
     * loading the first page.
     */
    private void refreshStructList() {
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
        } else {
            mProgramId = 0;
            refreshList(true);
        }
    }

    /**
     * Needs a selected class; without one a toast is shown, the refresh is stopped and no request
     * is sent. The date range is not sent with the request.
     */
    private void refreshList(final boolean isNewList) {
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
            // The indicators are stopped even though no request is sent, so a pull-to-refresh does
            // not stay spinning.
            onLoad();
            return;
        }

        if (isNewList) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();

        // Filters by the class's targetId and by mProgramId, which is 0 when no program is chosen.
        ApiHelper.getApiService().getReportCardList(
                mUserId,
                mMsgTarget.targetId, mProgramId,
                mListStartIndex, pageItemCount,
                mApiToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<List<ReportCard>>(getContext(), true) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                onLoad();
            }

            @Override
            public void onNext(List<ReportCard> list) {
                // A null page leaves the rows, the offset and the load-more state exactly as they
                // were.
                if (list == null) {
                    return;
                }

                if (isNewList) {
                    mReportCardListAdapter.setData(list);
                } else {
                    mReportCardListAdapter.addData(list);
                }

                final int pageItems = list.size();
                if (pageItems == 0) {
                    mList.setSelectionAfterHeaderView();
                }

                // The next load-more asks from the total rows received so far; for example, two
                // pages of 20 give an offset of 40.
                mListStartIndex += pageItems;

                final int currentItemCount = mReportCardListAdapter.getCount();
                // For example, with a page size of 20 and a cap of 100, a full page that brings
                // the total to 60 keeps load-more on, while a short page or a total of 100 turns
                // it off.
                if (pageItems >= pageItemCount && currentItemCount < maxItemCount) {
                    mList.setPullLoadEnable(true);
                } else {
                    mList.setPullLoadEnable(false);
                }

                // The toast checks the adapter's total, not the page, so an empty load-more page
                // after existing rows stays silent.
                if (currentItemCount == 0) {
                    Tool.toastMsg(mBaseActivity, R.string.no_data);
                }
            }
        });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
