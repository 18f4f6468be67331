/*
 * Shows tuition bill reminders as two radio-button tabs: unpaid notices with a total-due line, and
 * paid receipts. Both tabs load through refreshList. It checks which radio button is selected,
 * sends the matching ApiHelper request on the io scheduler and hands the list to that tab's
 * adapter on the main thread; onLoad then ends the XListView refresh. Switching tabs swaps the
 * list adapter and fetches again. A pull-down refresh fetches again and records mLastRefreshTime,
 * which the touch listener turns into a minutes-ago header label. Tapping an unpaid row opens its
 * detail page by notify ID.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BillNotifyDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.BillPaidListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.BillToPayListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BillNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.BillReceipt;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 学费提醒
 */
public class SchoolBillNotifyFragment extends BaseFragment {
    /**
     * Long extra read from the host activity's intent; a positive value makes the screen open on
     * the paid-receipts tab.
     */
    public static final String EXTRA_NAME_RECEIPT_ID = "EXTRA_NAME_RECEIPT_ID";

    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private RadioGroup mTabRg;
    private TextView mToPayTotalTv;
    private XListView mList;
    private BillToPayListAdapter mBillToPayListAdapter;
    private BillPaidListAdapter mBillPaidListAdapter;
    /**
     * Milliseconds of the last pull-down refresh; stays 0 until the first one.
     */
    private long mLastRefreshTime;

    public static SchoolBillNotifyFragment newInstance() {
        return new SchoolBillNotifyFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_bill_notify, container, false);

        mHeaderRightBtn = view.findViewById(R.id.header_right_btn);
        mToPayTotalTv = view.findViewById(R.id.school_bill_notify_total);
        mList = view.findViewById(R.id.school_bill_notify_list);
        mTabRg = view.findViewById(R.id.school_bill_notify_tab_rg);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();

        setHeaderTitle(getString(R.string.title_fragment_school_bill_remind));
        // INVISIBLE rather than GONE, so the button still takes up its space in the header.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        // Fires on each checked change, including the check() call at the end of
        // onActivityCreated. It sets the shown adapter and then fetches, and refreshList chooses
        // its request by the same checked ID.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.school_bill_notify_rb1:
                        mToPayTotalTv.setVisibility(View.VISIBLE);
                        mList.setAdapter(mBillToPayListAdapter);
                        break;
                    case R.id.school_bill_notify_rb2:
                        mToPayTotalTv.setVisibility(View.GONE);
                        mList.setAdapter(mBillPaidListAdapter);
                        break;
                    default:
                        break;
                }

                refreshList();
            }
        });

        mBillToPayListAdapter = new BillToPayListAdapter(mBaseActivity);
        mBillPaidListAdapter = new BillPaidListAdapter(mBaseActivity);

        // 初始化实时刷新时间
        mList.setPullLoadEnable(false);
        // Updates the refresh label only on touch down and returns false, so the list still gets
        // the gesture for pulling.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // Integer minutes since the last refresh. For example, 150000 ms ago gives
                    // 150000 / 60000 = 2 minutes ago; under a minute, or with no refresh yet, it
                    // shows just now.
                    if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 1 * 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / (60 * 1000)));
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
                refreshList();
                // The time is stamped when the request is sent, not when it finishes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            // Pull-to-load-more is turned off above, so this never has work to do.
            @Override
            public void onLoadMore() {
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                switch (mTabRg.getCheckedRadioButtonId()) {
                    case R.id.school_bill_notify_rb1:
                        // The adapter item is index minus one, so the first bill row, which
                        // arrives as index 1, maps to adapter item 0.
                        long notityId = mBillToPayListAdapter.getItem(index - 1).notifyId;
                        Intent intent = new Intent(getActivity(), BillNotifyDetailActivity.class);
                        intent.putExtra("EXTRA_NAME_NOTIFY_ID", notityId);
                        startActivity(intent);
                        break;
                    // Paid receipts have no detail page on tap.
                    case R.id.school_bill_notify_rb2:
                        break;
                    default:
                        break;
                }
            }
        });
        // The list starts on the unpaid adapter.
        mList.setAdapter(mBillToPayListAdapter);

        // check() triggers the tab listener, which swaps the adapter and calls refreshList. Either
        // branch therefore sends exactly one request.
        if (mBaseActivity.getIntent().getLongExtra(EXTRA_NAME_RECEIPT_ID, 0) > 0) {// 带有回执ID时，直接显示已回执列表
            mTabRg.check(R.id.school_bill_notify_rb2);
        } else {
            refreshList();
        }
    }

    private void refreshList() {
        // The dialog is shown before the tab is checked, even if neither case below matches.
        mBaseActivity.showProgressDialog(R.string.loading);
        switch (mTabRg.getCheckedRadioButtonId()) {
            case R.id.school_bill_notify_rb1:
                // Sends the user and school IDs and the token from getUser_2, with zeros for the
                // other request arguments.
                ApiHelper.getApiService().getBillNotifyList(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId, 0L, 0, 0, 0, mBaseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<BillNotify>>(getContext(), true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                // Ends the list's refresh state after the base completion
                                // handling.
                                onLoad();
                            }

                            @Override
                            public void onNext(List<BillNotify> billNotifyList) {
                                // A null list leaves the adapter and the total text as they were.
                                if (billNotifyList == null) {
                                    return;
                                }

                                mBillToPayListAdapter.setData(billNotifyList);
                                if (billNotifyList.size() > 0) {
                                    // The total due is taken from the first notice's toPayMoney,
                                    // not summed over the list.
                                    int money = billNotifyList.get(0).toPayMoney;
                                    mToPayTotalTv.setText(Html.fromHtml(getString(R.string.to_pay_total_format, Tool.formatMoney(money))));
                                } else {
                                    // An empty list shows a zero total and a toast saying there
                                    // are no bill notices.
                                    mToPayTotalTv.setText(Html.fromHtml(getString(R.string.to_pay_total_format, Tool.formatMoney(0.0))));
                                    Tool.toastMsg(mBaseActivity, R.string.no_bill_notify);
                                }
                            }
                        });
                break;
            case R.id.school_bill_notify_rb2:
                ApiHelper.getApiService().getBillReceiptList(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId,  0, 0, mBaseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<BillReceipt>>(getContext(), true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                onLoad();
                            }

                            @Override
                            public void onNext(List<BillReceipt> billReceiptList) {
                                if (billReceiptList == null) {
                                    return;
                                }

                                mBillPaidListAdapter.setData(billReceiptList);

                                // An empty receipt list only shows a toast; this tab has no total
                                // line, since it is hidden here.
                                if (billReceiptList.size() == 0) {
                                    Tool.toastMsg(mBaseActivity, R.string.no_bill_receipt);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever is running.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
