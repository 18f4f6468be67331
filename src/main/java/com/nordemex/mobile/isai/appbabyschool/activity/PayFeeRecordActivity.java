/*
 * Lists the school's students who have paid or have not paid, as chosen by the intent's record
 * type. One request fetches the fee notify list for the user's school. The paid or unpaid student
 * list of its first entry then goes into PayFeeRecordAdapter, which is also told the record type.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PayFeeRecordAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The director's per-student fee records: EXTRA_NAME_RECORD_TYPE 0 lists the students who have
 * paid, any other value those who have not.
 */
public class PayFeeRecordActivity extends BaseActivity {

    private XListView mList;
    private PayFeeRecordAdapter mAdapter;
    /**
     * 0 when the extra is missing, so the paid list is the default.
     */
    private int mRecordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee_record);
        initView();
        mRecordType = getIntent().getIntExtra("EXTRA_NAME_RECORD_TYPE", 0);
        setHeaderTitle(getString(mRecordType == 0 ? R.string.pay_fee_tv_paid : R.string.pay_fee_tv_unpaid));
        hiddenHeaderRightBtn();

        mAdapter = new PayFeeRecordAdapter(this, mRecordType);
        mList.setAdapter(mAdapter);
        // The whole list arrives in one response, so neither pull-to-refresh nor load-more is
        // used.
        mList.setPullRefreshEnable(false);
        mList.setPullLoadEnable(false);

        // Same request as DirectorPayFeeFragment: the student lists come with the first notify
        // entry.
        ApiHelper.getApiService().getPayFeeNotifyList(getUser_2().userId, getUser_2().schoolId, 0L, 0, 0,
                getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PayFeeNotify>>(this, true) {
                    @Override
                    public void onNext(List<PayFeeNotify> payFeeNotifyList) {
                        // A null or empty response leaves the list empty and shows a no-notify
                        // toast. Only the first entry is read, and any others are ignored.
                        if (payFeeNotifyList != null && payFeeNotifyList.size() != 0) {
                            PayFeeNotify payFeeNotify = payFeeNotifyList.get(0);
                            // The same record type that chose the title chooses the list here.
                            mAdapter.setData(mRecordType == 0 ? payFeeNotify.payStudentList : payFeeNotify.unPayStudentList);
                        } else {
                            Tool.toastMsg(PayFeeRecordActivity.this, R.string.pay_fee_msg_no_notify_data);
                        }
                    }
                });
    }

    @Override
    public void initView() {
        super.initView();
        mList = (XListView) findViewById(R.id.pay_fee_record_list);
    }
}
