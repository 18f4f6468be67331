/*
 * Shows a school's bills in a pull-to-refresh list with two tabs: unpaid bills filtered by class
 * and student, and paid bills filtered by class and month. onActivityCreated copies the user id,
 * school id and token from the activity, seeds the month, builds both adapters and checks the
 * unpaid tab, and that check triggers the first refreshList. refreshList picks the request from
 * the checked tab, then on the main thread fills the summary line and the adapter. Class and
 * student choices come back through a MainActivity secondary-menu callback that is registered in
 * onResume and removed in onPause, with mIsPickClass recording which picker was opened. Row
 * callbacks fetch transfer info lazily and toggle per-row display flags.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.whiteelephant.monthpicker.MonthPickerDialog;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.SimsPaidBillListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.SimsUnPaidBillListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsPaidBillDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsSchoolPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsSchoolUnPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAcc;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsUnPaidBillDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsUnpaidNotify;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the three picker rows (class, month, student), and switches on
 * the view id in onClick.
 */
public class SchoolSimsBillFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Session values are copied once in onActivityCreated and passed to every request, so no
     * request may start before that method runs.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Set in onClick just before the secondary menu opens, and read in the menu's done callback to
     * decide whether the result is a class or a student.
     */
    private boolean mIsPickClass;
    /**
     * Time of the last pull refresh in milliseconds; 0 means never refreshed, and the touch
     * listener then shows the "just now" text.
     */
    private long mLastRefreshTime;

    private BaseActivity mBaseActivity;

    private XListView mList;
    private RadioGroup mTabRg;
    private View mReceivedView;
    private View mUnReceivedView;
    private TextView mReceivedTotalAmtTv;
    private TextView mUnReceivedTotalAmtTv;
    /**
     * Last paid and unpaid responses, replaced on each successful refresh of their tab.
     */
    private SimsSchoolPaidBill mPaidBill;
    private SimsSchoolUnPaidBill mUnPaidBill;
    private TextView mClassNameTv;
    private TextView mMonthTv;
    private TextView mStudentNameTv;
    private View mPickClassLl;
    private View mPickMonthLl;
    private View mPickStudLl;
    /**
     * Month sent with the paid-bill request in the digits-only mSdf1 form, while mMonthTv shows
     * the slash-separated mSdf form of the same Calendar value.
     */
    private String mQueryMonth;
    private SimsUnPaidBillListAdapter mSimsUnPaidBillListAdapter;
    private SimsPaidBillListAdapter mSimsPaidBillListAdapter;
    private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
    private final SimpleDateFormat mSdf1 = new SimpleDateFormat("yyyyMM", Locale.getDefault());

    /**
     * Holds the selected month; starts at the current time, and the month picker both reads from
     * it and writes to it.
     */
    private Calendar mCalendar;
    /**
     * Null means nothing chosen yet; refreshList replaces null with a placeholder whose targetId
     * is 0 before reading targetId.
     */
    private MsgTarget mSelectedClass;
    private MsgTarget mSelectedStud;

    /**
     * Handles button taps on unpaid-bill rows; each handler changes fields on the row object
     * itself and then redraws the whole list.
     */
    private SimsUnPaidBillListAdapter.Callback mSimsUnPaidBillListAdapterCallback = new SimsUnPaidBillListAdapter.Callback() {

        @Override
        public void onFilledBtnClick(final SimsUnPaidBillDetail unPaidBill) {//显示填写信息
            // Transfer info is fetched only when the row has none yet; after the first fetch,
            // later taps just toggle visibility without a network call.
            if (unPaidBill.info_list == null || unPaidBill.info_list.size() == 0) {
                ApiHelper.getApiService().getSimsTransferAcc(mUserId, mSchoolId, unPaidBill.bill_no, mApiToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<SimsTransferAcc>>(mBaseActivity, true) {
                            @Override
                            public void onNext(RequestResult<SimsTransferAcc> simsTransferAccRequestResult) {
                                if (simsTransferAccRequestResult == null) {
                                    return;
                                }
                                // The toggle runs only after the data has arrived, so the
                                // filled-info section never opens empty; clearing isShowDetail
                                // keeps the two expandable sections from being open at once.
                                unPaidBill.info_list = simsTransferAccRequestResult.content.info_list;
                                unPaidBill.isShowFilledInfo = !unPaidBill.isShowFilledInfo;
                                unPaidBill.isShowDetail = false;
                                mSimsUnPaidBillListAdapter.notifyDataSetChanged();
                            }
                        });
            } else {
                unPaidBill.isShowFilledInfo = !unPaidBill.isShowFilledInfo;
                unPaidBill.isShowDetail = false;
                mSimsUnPaidBillListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNotifyBtnClick(SimsUnPaidBillDetail unPaidBill) {
            // The progress dialog is shown before the request; the toast with the server's message
            // is the only feedback on success.
            mBaseActivity.showProgressDialog(R.string.loading);
            // The notify request identifies the bill by bill_no together with the same session
            // values used by the list queries.
            BodyParam.SimsUnpaidNotify bodyParam = new BodyParam.SimsUnpaidNotify();
            bodyParam.userId = mUserId;
            bodyParam.schoolId = mSchoolId;
            bodyParam.billNo = unPaidBill.bill_no;
            bodyParam.apiToken = mApiToken;
            ApiHelper.getApiService().postSimsUnpaidNotify(bodyParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<RequestResult<SimsUnpaidNotify>>(mBaseActivity, true) {
                        @Override
                        public void onNext(RequestResult<SimsUnpaidNotify> result) {
                            if (result == null) {
                                return;
                            }
                            Tool.toastMsg(mBaseActivity, result.message);
                        }
                    });
        }

        @Override
        public void onCheckedChange(SimsUnPaidBillDetail unPaidBill, boolean isChecked) {

        }

        @Override
        public void onAtmBtnClick(SimsUnPaidBillDetail unPaidBill) {

        }

        @Override
        public void onCreditCardBtnClick(SimsUnPaidBillDetail unPaidBill) {

        }

        @Override
        public void onStoreBtnClick(SimsUnPaidBillDetail unPaidBill) {

        }
    };

    /**
     * Same lazy fetch-then-toggle flow as the unpaid callback, except that opening filled info on
     * a paid row also closes its remark section.
     */
    private SimsPaidBillListAdapter.Callback mSimsPaidBillListAdapterCallback = new SimsPaidBillListAdapter.Callback() {

        @Override
        public void onFilledBtnClick(final SimsPaidBillDetail paidBillDetail) {
            if (paidBillDetail.info_list == null || paidBillDetail.info_list.size() == 0) {
                ApiHelper.getApiService().getSimsTransferAcc(mUserId, mSchoolId, paidBillDetail.bill_no, mApiToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<SimsTransferAcc>>(mBaseActivity, true) {


                            @Override
                            public void onNext(RequestResult<SimsTransferAcc> simsTransferAccRequestResult) {
                                if (simsTransferAccRequestResult == null) {
                                    return;
                                }
                                paidBillDetail.info_list = simsTransferAccRequestResult.content.info_list;
                                paidBillDetail.isShowFilledInfo = !paidBillDetail.isShowFilledInfo;
                                paidBillDetail.isShowRemark = false;
                                paidBillDetail.isShowDetail = false;
                                mSimsPaidBillListAdapter.notifyDataSetChanged();
                            }
                        });
            } else {
                paidBillDetail.isShowFilledInfo = !paidBillDetail.isShowFilledInfo;
                paidBillDetail.isShowRemark = false;
                paidBillDetail.isShowDetail = false;
                mSimsPaidBillListAdapter.notifyDataSetChanged();
            }
        }



    };

    /**
     * Takes no arguments; all session state is read from the hosting activity once it exists.
     */
    public static SchoolSimsBillFragment newInstance() {
        return new SchoolSimsBillFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.fragment_school_sims_bill, container, false);
        mClassNameTv = result.findViewById(R.id.pick_class_name_tv);
        mMonthTv = result.findViewById(R.id.pick_month_tv);
        mStudentNameTv = result.findViewById(R.id.pick_student_tv);
        mPickClassLl = result.findViewById(R.id.pick_class_ll);
        mPickMonthLl = result.findViewById(R.id.pick_month_ll);
        mPickStudLl = result.findViewById(R.id.pick_student_ll);
        mReceivedTotalAmtTv = result.findViewById(R.id.received_total_amount_tv);
        mUnReceivedTotalAmtTv = result.findViewById(R.id.unreceived_total_amount_tv);
        mReceivedView = result.findViewById(R.id.received_ll);
        mUnReceivedView = result.findViewById(R.id.un_received_ll);
        mList = result.findViewById(R.id.school_sims_payment_record_list);
        mTabRg = result.findViewById(R.id.school_sims_payment_record_rg);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because the activity and its stored user must be
        // available; mBaseActivity is used by every later request and dialog.
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;


        setHeaderTitle(getString(R.string.title_fragment_school_sims_bill));
        // mHeaderLeftBtn and setHeaderTitle come from BaseFragment; the right header button is
        // hidden for this screen.
        mHeaderLeftBtn.setBackgroundResource(R.drawable.btn_header_menu_white_bg);
        mBaseActivity.hiddenHeaderRightBtn();
        mCalendar = Calendar.getInstance();
        // Both month strings are derived from the same Calendar instant, so the label and the
        // query always agree.
        mQueryMonth = mSdf1.format(mCalendar.getTime());
        mMonthTv.setText(mSdf.format(mCalendar.getTime()));
        mPickClassLl.setOnClickListener(this);
        mPickMonthLl.setOnClickListener(this);
        mPickStudLl.setOnClickListener(this);

        // Both summary bars stay hidden until the first response shows the one for the current
        // tab.
        mReceivedView.setVisibility(View.GONE);
        mUnReceivedView.setVisibility(View.GONE);

        mSimsPaidBillListAdapter = new SimsPaidBillListAdapter(mBaseActivity, mSimsPaidBillListAdapterCallback);
        mSimsUnPaidBillListAdapter = new SimsUnPaidBillListAdapter(mBaseActivity, mSimsUnPaidBillListAdapterCallback);

        // Only pull-to-refresh is used; onLoadMore is never expected to fire.
        mList.setPullLoadEnable(false);

        // On each press the header's "last refreshed" text is updated before the list handles the
        // gesture; returning false lets the list still receive the touch. Example: 150000 ms since
        // the last refresh gives 150000 / 60000 = 2 (integer division), so the text reads 2
        // minutes; under 60000 ms or never refreshed gives "just now".
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long curTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && curTime - mLastRefreshTime >= 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (curTime - mLastRefreshTime) / (60 * 1000)));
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
                // The timestamp is taken when the refresh starts, not when the response arrives.
                refreshList();
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // A tab change swaps which filter row is visible and which adapter backs the list, then
        // reloads; the filter rows are looked up through the activity's view hierarchy, not the
        // fragment root.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.school_sims_payment_paid_record_rb: {
                        mBaseActivity.findViewById(R.id.pick_month_view).setVisibility(View.VISIBLE);
                        mBaseActivity.findViewById(R.id.pick_student_view).setVisibility(View.GONE);
                        mList.setAdapter(mSimsPaidBillListAdapter);
                    }
                    break;
                    case R.id.school_sims_payment_unpaid_record_rb: {
                        mBaseActivity.findViewById(R.id.pick_month_view).setVisibility(View.GONE);
                        mBaseActivity.findViewById(R.id.pick_student_view).setVisibility(View.VISIBLE);
                        mList.setAdapter(mSimsUnPaidBillListAdapter);
                    }
                    break;
                }
                refreshList();
            }
        });

        // Checking a tab fires the listener above, so this line performs the initial load; it must
        // come after both adapters are created and the listener is set.
        mTabRg.check(R.id.school_sims_payment_unpaid_record_rb);
    }

    /**
     * Shows the progress dialog, fills in placeholder selections, then sends the request for the
     * checked tab; each subscriber's onCompleted calls onLoad to stop the pull-to-refresh
     * indicator.
     */
    private void refreshList() {
        mBaseActivity.showProgressDialog(R.string.loading);
        // Guarantees non-null selections so the targetId reads below cannot fail; only the student
        // placeholder updates its label, while the class label is left as it is.
        if (mSelectedClass == null) {
            setPickAllClass();
        }
        if (mSelectedStud == null) {
            setPickAllStudent();
        }
        switch (mTabRg.getCheckedRadioButtonId()) {
            case R.id.school_sims_payment_paid_record_rb: {
                // The paid query sends mQueryMonth and the class id; the student selection is not
                // passed, which matches the student row being hidden on this tab.
                ApiHelper.getApiService().getSimsSchoolPaidBill(mUserId, mSchoolId, mQueryMonth, mApiToken, mSelectedClass.targetId, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<SimsSchoolPaidBill>>(mBaseActivity, true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                onLoad();
                            }

                            @Override
                            public void onNext(RequestResult<SimsSchoolPaidBill> result) {
                                if (result == null) {
                                    return;
                                }
                                // The summary shows the received amount and a count equal to the
                                // number of bills in bill_list (0 when the list is null).
                                mPaidBill = result.content;
                                mUnReceivedView.setVisibility(View.GONE);
                                mReceivedView.setVisibility(View.VISIBLE);
                                mReceivedTotalAmtTv.setText(getString(R.string.sims_bill_total_amount_and_total_people_format,
                                        Tool.formatMoney(mPaidBill.has_receive_amt),
                                        mPaidBill.bill_list == null ? 0 : mPaidBill.bill_list.size()));
                                // The adapter is marked as showing data to a teacher before the
                                // list redraws.
                                mSimsPaidBillListAdapter.setData(mPaidBill.bill_list);
                                mSimsPaidBillListAdapter.setIsForTeacher(true);
                                // On an empty or null list, the summary just written is
                                // overwritten with a zero amount and zero count, and a "no data"
                                // toast is shown.
                                if (mPaidBill.bill_list == null || mPaidBill.bill_list.size() == 0) {
                                    mReceivedTotalAmtTv.setText(getString(R.string.sims_bill_total_amount_and_total_people_format,
                                            Tool.formatMoney(0.0), 0));
                                    Tool.toastMsg(mBaseActivity, R.string.no_data);
                                }
                            }
                        });
            }
            break;
            case R.id.school_sims_payment_unpaid_record_rb: {
                // An empty string is passed where the paid query passes a month, so the month
                // picker, which is hidden on this tab, has no effect here; class and student ids
                // are both sent.
                ApiHelper.getApiService()
                        .getSimsSchoolUnPaidBill(mUserId, mSchoolId, mApiToken, "", mSelectedClass.targetId, mSelectedStud.targetId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<SimsSchoolUnPaidBill>>(mBaseActivity, true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                onLoad();
                            }

                            @Override
                            public void onNext(RequestResult<SimsSchoolUnPaidBill> result) {
                                if (result == null) {
                                    return;
                                }
                                mUnPaidBill = result.content;
                                mUnReceivedView.setVisibility(View.VISIBLE);
                                mReceivedView.setVisibility(View.GONE);
                                // Three values fill the summary: the unpaid amount, the server's
                                // not_receive_people count, and the number of bills in bill_list.
                                mUnReceivedTotalAmtTv.setText(getString(R.string.sims_bill_total_amount_and_people_and_bills_format,
                                        Tool.formatMoney(mUnPaidBill.not_receive_amt),
                                        mUnPaidBill.not_receive_people,
                                        mUnPaidBill.bill_list == null ? 0 : mUnPaidBill.bill_list.size()));
                                mSimsUnPaidBillListAdapter.setData(mUnPaidBill.bill_list);
                                // Same empty-result handling as the paid tab: every summary figure
                                // is reset to zero and a toast is shown.
                                if (mUnPaidBill.bill_list == null || mUnPaidBill.bill_list.size() == 0) {
                                    mUnReceivedTotalAmtTv.setText(getString(R.string.sims_bill_total_amount_and_people_and_bills_format,
                                            Tool.formatMoney(0.0),
                                            0,
                                            0));
                                    Tool.toastMsg(mBaseActivity, R.string.no_data);
                                }
                            }
                        });
            }
            break;
        }
    }


    /**
     * Placeholder with id 0 and the label_choose_bill text; mClassNameTv is not updated here, so
     * the class label keeps whatever it showed before.
     */
    private void setPickAllClass() {
        mSelectedClass = new MsgTarget();
        mSelectedClass.targetId = 0;
        mSelectedClass.targetName = getString(R.string.label_choose_bill);
    }

    /**
     * Placeholder with id 0, also used to reset the student filter after a new class is picked;
     * unlike the class version, it updates the student label.
     */
    private void setPickAllStudent() {
        mSelectedStud = new MsgTarget();
        mSelectedStud.targetId = 0;
        mSelectedStud.targetName = getString(R.string.label_choose_bill);
        mStudentNameTv.setText(mSelectedStud.targetName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered only while resumed and removed in onPause, so a menu result
        // is delivered only to the visible fragment.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget msgTarget) {
                    // A class result may be null, in which case the label shows the all-class text
                    // and refreshList then substitutes the id-0 placeholder; any class choice also
                    // resets the student filter to its placeholder.
                    if (mIsPickClass) {
                        mSelectedClass = msgTarget;
                        mClassNameTv.setText(mSelectedClass == null ? getString(R.string.pick_all_class) : mSelectedClass.targetName);
                        setPickAllStudent();
                    } else {
                        // A student result replaces only the student filter; the class filter is
                        // kept.
                        mSelectedStud = msgTarget;
                        mStudentNameTv.setText(msgTarget.targetName);
                    }
                    // Every menu result, whether class or student, reloads the current tab.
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

    /**
     * Stops both list indicators; called from each request's onCompleted, whether or not onNext
     * set new data.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The keyboard is hidden before any picker opens so it does not cover the menu or dialog.
        Tool.hideKeyboard(getActivity());
        switch (id) {
            case R.id.pick_class_ll: {
                // The flag is set before the menu opens so done() stores the result as a class;
                // the current class id (0 when none) is passed in as the starting selection.
                mIsPickClass = true;
                ((MainActivity) getActivity()).setEnableSelAllClass(true);
                ((MainActivity) getActivity()).showSecondaryMenu(mSelectedClass == null ? 0 : mSelectedClass.targetId, 1);

            }
            break;
            case R.id.pick_month_ll: {
                // The dialog opens at the year and month currently stored in mCalendar; on
                // confirm, the Calendar is updated, both month strings are rebuilt, and the list
                // reloads.
                new MonthPickerDialog.Builder(mBaseActivity, new MonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int selectedMonth, int selectedYear) {
                        // The picker's month is written straight into Calendar.MONTH, and the same
                        // field seeds the dialog, so both use the same month numbering. The day of
                        // month is set to 1 so a shorter month cannot overflow.
                        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                        mCalendar.set(Calendar.YEAR, selectedYear);
                        mCalendar.set(Calendar.MONTH, selectedMonth);
                        // The label and the query are re-derived from the updated Calendar rather
                        // than from the picker's arguments, so they stay in the same format as at
                        // startup.
                        mMonthTv.setText(mSdf.format(mCalendar.getTime()));
                        mQueryMonth = mSdf1.format(mCalendar.getTime());
                        refreshList();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)).build().show();
            }
            break;
            case R.id.pick_student_ll: {
                // Both selections are non-null here because the initial tab check already ran
                // refreshList, which fills in the placeholders; the flag routes the menu's result
                // to the student branch of done().
                mIsPickClass = false;
                ((MainActivity) getActivity()).setEnableSelAllStudent(true);
                ((MainActivity) getActivity()).showSecondaryMenu(mSelectedClass.targetId, mSelectedStud.targetId, 181217);
            }
            break;
        }
    }
}
