/*
 * Shows the director a two-row summary of school fee payments and opens the matching student
 * record screen when a row is tapped. Once the host activity exists, one request fetches fee
 * notifications for the signed-in user's school and token. Only the first notification is kept: it
 * is split into a paid row and an unpaid row for the adapter, and cached in a field that the row
 * click handler reads. Pull-to-refresh and load-more are turned off, so the data loads once each
 * time the view is created.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.PayFeeDirectorAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PayFeeDirectorAdapter.PayFeeDirectorDataFomatter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DirectorPayFeeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, set in onActivityCreated; it supplies the signed-in user and is the context
     * for the adapter and toasts.
     */
    private BaseActivity mBaseActivity;

    private Button mHeaderRightBtn;

    private XListView mPayFeeDirectorList;

    private PayFeeDirectorAdapter mDirectorAdapter;

    /**
     * First notification from the last successful load; null until a non-empty result arrives,
     * which is why the click handler checks it.
     */
    private PayFeeNotify mPayFeeNotify;
    
    public DirectorPayFeeFragment() {
    }
    
    public static DirectorPayFeeFragment newInstance() {
        return new DirectorPayFeeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_director_pay_fee, container, false);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mPayFeeDirectorList = (XListView) view.findViewById(R.id.pay_fee_director_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();

        setHeaderTitle(getString(R.string.title_fragment_school_bill_record));
        // The header's right button has no role on this screen; INVISIBLE hides it but keeps its
        // space in the layout.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mDirectorAdapter = new PayFeeDirectorAdapter(mBaseActivity);

        // The request runs on the io scheduler and its result is posted to the main thread.
        // Because that delivery happens after this method returns, the adapter attached below is
        // already in place when onNext fills it.
        ApiHelper.getApiService().getPayFeeNotifyList(mBaseActivity.getUser_2().userId,
                mBaseActivity.getUser_2().schoolId, 0L, 0, 0, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PayFeeNotify>>(getContext(), true) {
                    @Override
                    public void onNext(List<PayFeeNotify> payFeeNotifyList) {
                        // A null or empty response leaves the adapter without data and shows a
                        // no-notification toast instead.
                        if (payFeeNotifyList != null && payFeeNotifyList.size() != 0) {
                            mPayFeeNotify = payFeeNotifyList.get(0);
                            // Row order matters: the paid totals are added first and the unpaid
                            // totals second, and the click handler relies on that order.
                            List<PayFeeDirectorDataFomatter> payFeeDirectorDataFomatterList = new ArrayList<>();
                            PayFeeDirectorDataFomatter payFeeDirectorDataFomatter1 = new PayFeeDirectorDataFomatter();
                            payFeeDirectorDataFomatter1.studentCnt = mPayFeeNotify.billPayStudentCount;
                            payFeeDirectorDataFomatter1.money = mPayFeeNotify.billPayTotalMoney;
                            payFeeDirectorDataFomatterList.add(payFeeDirectorDataFomatter1);

                            PayFeeDirectorDataFomatter payFeeDirectorDataFomatter2 = new PayFeeDirectorDataFomatter();
                            payFeeDirectorDataFomatter2.studentCnt = mPayFeeNotify.billUnPayStudentCount;
                            payFeeDirectorDataFomatter2.money = mPayFeeNotify.billUnPayTotalMoney;
                            payFeeDirectorDataFomatterList.add(payFeeDirectorDataFomatter2);

                            mDirectorAdapter.setData(payFeeDirectorDataFomatterList);

                            // The click listener is installed only after data arrives, so taps
                            // before a successful load do nothing.
                            mPayFeeDirectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (null != mPayFeeNotify) {
                                        boolean isOpenDetail = false;
                                        int recordType = 0;
                                        // Position 1 is taken as the paid row and gives record
                                        // type 0; every other position is handled as the unpaid
                                        // row with record type 1. The detail screen opens only
                                        // when the chosen student list is non-null and non-empty.
                                        // For example, a tap on the paid row whose payStudentList
                                        // is empty does nothing.
                                        if (position == 1) {
                                            if (mPayFeeNotify.payStudentList != null && mPayFeeNotify.payStudentList.size() > 0) {
                                                isOpenDetail = true;
                                                recordType = 0;
                                            }
                                        } else {
                                            if (mPayFeeNotify.unPayStudentList != null && mPayFeeNotify.unPayStudentList.size() > 0) {
                                                isOpenDetail = true;
                                                recordType = 1;
                                            }
                                        }

                                        if (isOpenDetail) {
                                            Intent intent = new Intent(getActivity(), PayFeeRecordActivity.class);
                                            // Only the record type travels with the intent; the
                                            // record screen gets no student list from here.
                                            intent.putExtra("EXTRA_NAME_RECORD_TYPE", recordType);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });

                        } else {
                            Tool.toastMsg(mBaseActivity, R.string.pay_fee_msg_no_notify_data);
                        }
                    }
                });

        mPayFeeDirectorList.setAdapter(mDirectorAdapter);
        // Both pull gestures are disabled, so the list never asks for a reload.
        mPayFeeDirectorList.setPullRefreshEnable(false);
        mPayFeeDirectorList.setPullLoadEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget selectedClass) {
                }
            });
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
    
}
