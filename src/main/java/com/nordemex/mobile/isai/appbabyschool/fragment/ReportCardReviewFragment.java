/*
 * Shows report cards awaiting review for one class, and optionally one program of that class, in a
 * paged pull-to-refresh list. onActivityCreated fetches class targets of type 11, caches them
 * through SQLiteHelper, takes the first as the default class, and loads the list through
 * refreshStructList and refreshList. The class can be changed from MainActivity's secondary menu,
 * whose callback is registered in onResume and removed in onPause. Tapping a card opens
 * ReportCardEditActivity in review mode, and an OK result reloads the list from the first page.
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
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 成績單審核
 */
public class ReportCardReviewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Links the startActivityForResult in the item click handler to the reload in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_REVIEW = 1111;

    public static ReportCardReviewFragment newInstance() {
        return new ReportCardReviewFragment();
    }

    /**
     * Filled from the logged-in user in onActivityCreated; every API call here sends these values.
     */
    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private Button mHeaderRightBtn;

    private TextView mClassNameTv;
    private View mPickClassView;

    private XListView mList;

    /**
     * Selected class; null until the first target reply or a menu pick sets it, and refreshList
     * refuses to load while it is null.
     */
    private MsgTarget mMsgTarget;
    private ReportCardListAdapter mReportCardListAdapter;
    /**
     * Offset of the next page: reset to 0 for a new load and advanced by each reply's size, so
     * load-more asks for the rows after those already shown.
     */
    private int mListStartIndex;
    /**
     * Time of the last pull refresh; 0 means none yet, which makes the header label read "just
     * now".
     */
    private long mLastRefreshTime;

    private TextView mProgramNameTv;
    private View mPickProgramView;

    private TextView mStartDateTv;
    private TextView mEndDateTv;

    private Button mQueryBtn;

    /**
     * Id of the chosen program, with 0 meaning none; refreshStructList resets it to 0 whenever the
     * class changes.
     */
    private long mProgramId;

    /**
     * Month and day only, so the date labels show no year.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

    private Calendar mStartCalendar;

    private Calendar mEndCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start date is the first day of the month six months back, e.g. on 15 August this steps
        // to 15 February and then sets the day to 1.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MONTH, -6);
        calendar1.set(Calendar.DATE, calendar1.getActualMinimum(Calendar.DATE));
        mStartCalendar = calendar1;

        // End date is the last day of the current month, e.g. 31 August, taken from
        // getActualMaximum so month lengths and leap years are respected.
        calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.DATE, calendar1.getActualMaximum(Calendar.DATE));
        mEndCalendar = calendar1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_card_mgr, parent, false);

        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mClassNameTv = (TextView) view.findViewById(R.id.report_card_class_name_tv);
        mPickClassView = view.findViewById(R.id.report_card_pick_class_ll);

        mList = (XListView) view.findViewById(R.id.report_card_list);

        mProgramNameTv = (TextView) view.findViewById(R.id.report_card_program_name_tv);
        mPickProgramView = view.findViewById(R.id.report_card_pick_program_ll);

        mStartDateTv = (TextView) view.findViewById(R.id.report_card_start_date_tv);
        mEndDateTv = (TextView) view.findViewById(R.id.report_card_end_date_tv);
        mQueryBtn = (Button) view.findViewById(R.id.report_card_query_btn);

        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user data comes from the host activity, so it is read here rather than in
        // onCreateView.
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_score_report_card_review));

        mClassNameTv.setText("");
        mStartDateTv.setText(sdf.format(mStartCalendar.getTime()));
        mEndDateTv.setText(sdf.format(mEndCalendar.getTime()));

        mPickClassView.setOnClickListener(this);
        mPickProgramView.setOnClickListener(ReportCardReviewFragment.this);
        mStartDateTv.setOnClickListener(ReportCardReviewFragment.this);
        mEndDateTv.setOnClickListener(ReportCardReviewFragment.this);
        mQueryBtn.setOnClickListener(ReportCardReviewFragment.this);

        // The reply is delivered on the main thread, so it runs after this method has created the
        // adapter and listeners that refreshList needs.
        ApiHelper.getApiService()
                .getMsgTarget(mUserId, mSchoolId, 11, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                    @Override
                    public void onNext(List<MsgTarget> msgTargets) {
                        // An empty reply leaves the class unset and the class label blank.
                        if (msgTargets.size() > 0) {
                            SQLiteHelper.getInstance(mBaseActivity).syncMsgTargets(
                                    mBaseActivity.getUser_2().schoolId,
                                    11,
                                    msgTargets);
                            // A class already picked from the menu before the reply arrives is
                            // kept rather than overwritten by the first target.
                            if (mMsgTarget == null) {
                                mMsgTarget = msgTargets.get(0);
                                mClassNameTv.setText(mMsgTarget.targetName);
                                refreshStructList();
                            }
                        }
                    }
                });

        mReportCardListAdapter = new ReportCardListAdapter(mBaseActivity);
        mList.setAdapter(mReportCardListAdapter);
        // Load-more stays off until a reply fills a whole page.
        mList.setPullLoadEnable(false);

        // On each touch down, sets the header's last-refresh label: e.g. 150 seconds after a
        // refresh gives 150000 / 60000 = 2 minutes ago, while under a minute or no refresh yet
        // gives "just now". Returning false lets the list handle the touch as usual.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long startTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && startTime - mLastRefreshTime >= 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,
                                (startTime - mLastRefreshTime) / (60 * 1000)));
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
                refreshList(true);
                // The time is recorded when the request starts, not when it finishes.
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
                // The card is handed to the edit screen through a static setter rather than the
                // intent; the boolean extra sets review mode.
                ReportCard c = (ReportCard)parent.getItemAtPosition(position);
                ReportCardEditActivity.setReportCard(c);
                Intent focusIntent = new Intent(mBaseActivity, ReportCardEditActivity.class);
                focusIntent.putExtra("EXTRA_NAME_FOR_REVIEW", true);

                startActivityForResult(focusIntent, REQUEST_CODE_REVIEW);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing; only an OK result from the review screen
        // reloads from the first page.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_REVIEW) {
            refreshList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to MainActivity, so this fragment assumes it runs inside that activity.
        // A menu pick replaces the class, blanks the label when the pick is null, and reloads via
        // refreshStructList.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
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
        // Removing the callback here keeps menu picks from reaching the fragment while it is not
        // in front.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each date picker opens at its calendar's current date and writes the chosen year,
            // month and day back to it before updating the label.
            case R.id.report_card_end_date_tv:
                new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mEndCalendar.set(Calendar.YEAR, year);
                        mEndCalendar.set(Calendar.MONTH, monthOfYear);
                        mEndCalendar.set(Calendar.DATE, dayOfMonth);
                        mEndDateTv.setText(sdf.format(mEndCalendar.getTime()));
                    }
                }, mEndCalendar.get(Calendar.YEAR),
                        mEndCalendar.get(Calendar.MONTH),
                        mEndCalendar.get(Calendar.DATE)).show();
                break;
            case R.id.report_card_pick_class_ll:
                ((MainActivity)getActivity()).showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId, 11);
                break;
            case R.id.report_card_pick_program_ll: {
                // Without a class or with no programs under it, the user is told there is no
                // program and any earlier program choice is cleared.
                if (mMsgTarget == null || mMsgTarget.subTargets == null || mMsgTarget.subTargets.size() == 0) {
                    Tool.toastMsg(getContext(), R.string.course_no_program);
                    mProgramId = 0;
                    mProgramNameTv.setText("");
                    break;
                }
                // The dialog lists the class's sub-targets; choosing one sets the program id and
                // label and reloads from the first page.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.label_choose_course_program)
                        .setAdapter(new ArrayAdapter<MsgTarget>(getContext(),
                                android.R.layout.select_dialog_item, mMsgTarget.subTargets),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MsgTarget msgTarget = mMsgTarget.subTargets.get(which);
                                        mProgramId = msgTarget.targetId;
                                        mProgramNameTv.setText(msgTarget.targetName);
                                        refreshList(true);
                                    }
                                });

                mBaseActivity.showAlertDialog(alertBuilder);
                break;
            }
            case R.id.report_card_query_btn:
                // Reloads from the first page with the current class and program.
                refreshList(true);
                break;
            case R.id.report_card_start_date_tv:
                new DatePickerDialog(mBaseActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mStartCalendar.set(Calendar.YEAR, year);
                        mStartCalendar.set(Calendar.MONTH, monthOfYear);
                        mStartCalendar.set(Calendar.DATE, dayOfMonth);
                        mStartDateTv.setText(sdf.format(mStartCalendar.getTime()));
                    }
                }, mStartCalendar.get(Calendar.YEAR),
                        mStartCalendar.get(Calendar.MONTH),
                        mStartCalendar.get(Calendar.DATE)).show();
                break;
        }
    }

    /**
     * Used when the class changes: clears the program so a program of the previous class is not
     * sent with the new class id.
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
     * With isNew true, restarts at offset 0 and shows a progress dialog; with false, fetches the
     * next page from mListStartIndex and appends it.
     */
    private void refreshList(final boolean isNew) {
        if (mMsgTarget == null) {
            Tool.toastMsg(mBaseActivity, R.string.no_class_selected);
            return;
        }
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        // Page size and overall cap come from the host activity.
        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getReviewReportCardList(mUserId, mMsgTarget.targetId, mProgramId,
                mListStartIndex, pageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ReportCard>>(getContext(), true) {
                    // Stops both the pull-refresh header and the load-more footer once the request
                    // completes.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<ReportCard> reportCards) {
                        // A null reply leaves the list as it was.
                        if (reportCards == null) {
                            return;
                        }
                        if (isNew) {
                            mReportCardListAdapter.setData(reportCards);
                        } else {
                            mReportCardListAdapter.addData(reportCards);
                        }

                        int itemCount = reportCards.size();
                        if (itemCount == 0) {
                            // An empty reply scrolls the list back to the first row below the
                            // header.
                            mList.setSelectionAfterHeaderView();
                        }
                        mListStartIndex += itemCount;

                        int count = mReportCardListAdapter.getCount();
                        // Load-more stays on only while a reply fills a page and the cap is not
                        // reached: with a page of 20 and a cap of 100, a reply of 20 giving 20
                        // rows enables it, a reply of 15 disables it, and so does reaching 100
                        // rows.
                        if (itemCount >= pageItemCount && count < maxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        // The no-data message depends on the adapter's total, so an empty extra
                        // page after earlier rows shows nothing.
                        if (count == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Stops both loading indicators, whichever of them started the request.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
