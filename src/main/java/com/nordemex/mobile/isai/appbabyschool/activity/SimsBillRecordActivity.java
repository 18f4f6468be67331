/*
 * Lists the parent's paid bills in a pull-to-refresh list and expands the transfer details they
 * filled in for each bill. onCreate builds the adapter, whose callback toggles a bill's
 * filled-info panel and fetches that info the first time it is needed. The same callback also
 * wires pull-to-refresh and the "last refreshed" label, then loads the list. refreshList fetches
 * all paid bills, hands them to the adapter, and stops the list's loading indicators when the
 * request completes.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.SimsPaidBillListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsPaidBillDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsParentPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAcc;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsBillRecordActivity extends BaseActivity {
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private XListView mList;
    private List<SimsPaidBillDetail> mBillList;
    private SimsPaidBillListAdapter mSimsPaidBillListAdapter;
    /**
     * Time of the last pull-to-refresh, in epoch milliseconds; 0 means there has been no pull yet,
     * and the first load in onCreate does not set it.
     */
    private long mLastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sims_bill_record);
        initView();
        setHeaderTitle(getString(R.string.title_activity_sims_payment_record));
        mHeaderLeftBtn.setBackgroundResource(R.drawable.sims_bill_header_left_btn_back_bg);
        hiddenHeaderRightBtn();

        mUserId = getUser_2().userId;
        mSchoolId = getUser_2().schoolId;
        mApiToken = getUser_2().apiToken.token;

        mSimsPaidBillListAdapter = new SimsPaidBillListAdapter(this, new SimsPaidBillListAdapter.Callback() {
            @Override
            public void onFilledBtnClick(final SimsPaidBillDetail paidBillDetail) {
                // If the info is already cached on the item, the panel is toggled without a
                // request; otherwise it is fetched first.
                if (paidBillDetail.info_list != null && paidBillDetail.info_list.size() != 0) {
                    // Opening this panel also closes the remark and detail panels, so at most one
                    // of the three is open after a tap.
                    paidBillDetail.isShowFilledInfo = !paidBillDetail.isShowFilledInfo;
                    paidBillDetail.isShowRemark = false;
                    paidBillDetail.isShowDetail = false;
                    mSimsPaidBillListAdapter.notifyDataSetChanged();
                } else {
                    ApiHelper.getApiService()
                            .getSimsTransferAcc(mUserId, mSchoolId, paidBillDetail.bill_no, mApiToken)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<RequestResult<SimsTransferAcc>>(
                                    getApplicationContext(), true) {
                                @Override
                                public void onNext(RequestResult<SimsTransferAcc> result) {
                                    if (result == null) {
                                        return;
                                    }
                                    // Stores the fetched info on the item, so the next tap on this
                                    // bill takes the branch above with no network call.
                                    paidBillDetail.info_list = result.content.info_list;
                                    paidBillDetail.isShowFilledInfo = !paidBillDetail.isShowFilledInfo;
                                    paidBillDetail.isShowRemark = false;
                                    paidBillDetail.isShowDetail = false;
                                    mSimsPaidBillListAdapter.notifyDataSetChanged();
                                }
                            });
                }
            }
        });
        mList.setAdapter(mSimsPaidBillListAdapter);
        // Loading more is disabled; if it were turned on, onLoadMore would reload the whole list
        // rather than append to it.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Updates the header's refresh-time text when a touch begins, so it is current
                // before a pull reveals it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (currentTimeMillis - mLastRefreshTime) >= 60 * 1000) {
                        // Integer division rounds down: 150,000 ms since the last pull shows as 2
                        // minutes.
                        long minutes = (currentTimeMillis - mLastRefreshTime) / (60 * 1000);
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, minutes));
                    } else {
                        // Also used when mLastRefreshTime is still 0, so before any pull the label
                        // reads "just now".
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false leaves the touch to the list, so scrolling and pulling still
                // work.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // Records the moment the refresh was started, not the moment it finished.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList();
            }
        });

        // The first load happens here; it does not set mLastRefreshTime.
        refreshList();
    }

    @Override
    public void initView() {
        super.initView();
        mList = (XListView) findViewById(R.id.school_sims_paid_list);
    }

    private void refreshList() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getSimsParentPaidBill(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsParentPaidBill>>(
                        getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops the pull and load-more indicators once the stream completes.
                        onLoad();
                    }

                    @Override
                    public void onNext(RequestResult<SimsParentPaidBill> result) {
                        // A missing result or content is ignored, so the adapter keeps its
                        // previous data.
                        if (result == null || result.content == null) {
                            return;
                        }
                        mBillList = result.content.bill_list;
                        // Passed even when null or empty, after which the toast below tells the
                        // user there is no data.
                        mSimsPaidBillListAdapter.setData(mBillList);
                        if (mBillList == null || mBillList.size() == 0) {
                            Tool.toastMsg(getApplicationContext(), R.string.no_data);
                        }
                    }
                });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
