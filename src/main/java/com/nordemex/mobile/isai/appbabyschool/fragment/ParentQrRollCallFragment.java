/*
 * Shows a paged check-in list under three tabs: attendance records, not-arrived entries and
 * pick-up notifications. Checking a tab in the RadioGroup sets which column header is visible, the
 * header text, the list's adapter and the mNotArrived flag, then reloads from the start.
 * refreshList reads the checked tab to choose between getSchoolCheckLog and
 * getSchoolCheckLogParent. The two pick-up tabs share one adapter and one request and differ only
 * in mNotArrived, 1 for not arrived and 0 for pick-up. Paging uses mListStartIndex, reset on new
 * loads and advanced by each page's size, and load-more is turned off once a short page arrives or
 * the adapter reaches the activity's maximum.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ParentQrRollCallListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.ParentQrRollCallPickUpListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLog;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLogParent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentQrRollCallFragment extends BaseFragment {

    private BaseActivity mBaseActivity;
    /**
     * Set to 1 by the not-arrived tab and 0 by the pick-up tab before their reload; it is sent as
     * the last request argument and picks the empty-list message. The record tab leaves it
     * unchanged and does not use it.
     */
    private int mNotArrived;
    /**
     * Offset of the next page; a new load resets it to 0 and each received page adds its size.
     */
    private int mListStartIndex;
    private XListView mList;
    /**
     * Stays 0 until the first pull-to-refresh, which keeps the header label at "just now".
     */
    private long mLastRefreshTime;
    private Button mHeaderRightBtn;
    private LinearLayout mRecordTitle;
    private LinearLayout mPickUpTitle;
    private TextView mTitleTimeTv;
    private RadioGroup mTabRg;
    /**
     * Serves only the record tab.
     */
    private ParentQrRollCallListAdapter mQrRollCallListAdapter;
    /**
     * Shared by the not-arrived and pick-up tabs, so switching between them keeps the same
     * adapter.
     */
    private ParentQrRollCallPickUpListAdapter mQrRollCallPickUpListAdapter;


    /**
     * Android needs a public no-argument constructor to re-create the fragment.
     */
    public ParentQrRollCallFragment() {
    }

    public static ParentQrRollCallFragment newInstance() {
        ParentQrRollCallFragment fragment = new ParentQrRollCallFragment();
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_qr_roll_call, container, false);
        mTitleTimeTv = (TextView)view.findViewById(R.id.parent_qr_roll_call_title_time_tv);
        mHeaderRightBtn = (Button)view.findViewById(R.id.header_right_btn);
        mRecordTitle = (LinearLayout)view.findViewById(R.id.parent_qr_roll_call_record_title_ll);
        mPickUpTitle = (LinearLayout)view.findViewById(R.id.parent_qr_roll_call_pickup_notify_title_ll);
        mList = (XListView)view.findViewById(R.id.parent_qr_roll_call_list);
        mTabRg = (RadioGroup)view.findViewById(R.id.parent_qr_roll_call_data_type_rg);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();

        setHeaderTitle(getString(R.string.title_fragment_qr_roll_call));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mQrRollCallListAdapter = new ParentQrRollCallListAdapter(mBaseActivity);
        mQrRollCallPickUpListAdapter = new ParentQrRollCallPickUpListAdapter(mBaseActivity);

        // Mode 0 is set before any tab is chosen; selecting the record tab sets the same mode
        // again.
        mQrRollCallListAdapter.refreshDataUsingMode(0);

        // Load-more stays off until a full page shows that more rows may exist.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The label shows whole minutes since the last refresh; for example, 200000 ms
                // gives 200000 / 60000 = 3. Returning false lets the list keep handling the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (now - mLastRefreshTime) >= 60000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / 60000));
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
                // The time is stamped when the request starts, not when it completes.
                mLastRefreshTime = System.currentTimeMillis();
            }
            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets the flag and adapter before refreshList runs, because the request
                // and the list both depend on them.
                switch(checkedId){
                    case R.id.parent_qr_roll_call_not_arrived_record_btn:
                        mRecordTitle.setVisibility(View.GONE);
                        mPickUpTitle.setVisibility(View.VISIBLE);
                        mNotArrived = 1;
                        mTitleTimeTv.setText(R.string.not_arrived_fragment_parent_roll_call);
                        rb2CheckedInit();
                        mQrRollCallPickUpListAdapter.refreshDataUsingMode(1);
                        break;

                    case R.id.parent_qr_roll_call_pickup_notify_btn:
                        mRecordTitle.setVisibility(View.GONE);
                        mPickUpTitle.setVisibility(View.VISIBLE);
                        mNotArrived = 0;
                        mTitleTimeTv.setText(R.string.pickup_time_fragment_qr_roll_call);
                        rb3CheckedInit();
                        mQrRollCallPickUpListAdapter.refreshDataUsingMode(1);
                        break;

                    case R.id.parent_qr_roll_call_record_btn:
                        mRecordTitle.setVisibility(View.VISIBLE);
                        mPickUpTitle.setVisibility(View.GONE);
                        rb1CheckedInit();
                        mQrRollCallListAdapter.refreshDataUsingMode(0);
                        break;
                    default:break;
                }
                // Every change reloads from offset 0; refreshList picks its request from the
                // group's checked id, not from checkedId.
                refreshList(true);
            }

        });
        // check() does nothing for a button that is already checked, so clearing first makes sure
        // the listener fires and the first load of the record tab runs.
        mTabRg.clearCheck();
        mTabRg.check(R.id.parent_qr_roll_call_record_btn);
    }

    /**
     * 考勤记录
     */
    private void rb1CheckedInit() {
        mList.setAdapter(mQrRollCallListAdapter);

    }

    /**
     * 未到场
     */
    private void rb2CheckedInit() {
        mList.setAdapter(mQrRollCallPickUpListAdapter);
    }

    /**
     * 接送通知
     */
    private void rb3CheckedInit() {
        mList.setAdapter(mQrRollCallPickUpListAdapter);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * With isNew true the page replaces the current adapter's rows starting at offset 0; with
     * false it is appended at the current offset.
     */
    private void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int itemCount = mBaseActivity.getListPageCount();
        final int maxCount = mBaseActivity.getListMaxCount();
        // The request follows the checked tab; if no tab is checked, nothing is requested.
        switch (mTabRg.getCheckedRadioButtonId()){
            case R.id.parent_qr_roll_call_record_btn:
                ApiHelper.getApiService()
                        .getSchoolCheckLog(mBaseActivity.getUser_2().userId,mBaseActivity.getUser_2().schoolId, 3, 0,
                                "", new QueryDate(), mListStartIndex, itemCount ,mBaseActivity.getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<SchoolCheckLog>>(getContext(), true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                onLoad();
                            }

                            @Override
                            public void onNext(List<SchoolCheckLog> data) {
                                // A null list changes nothing, and onCompleted still stops the
                                // indicators.
                                if (data == null){
                                    return;
                                }
                                if (isNew) {
                                    mQrRollCallListAdapter.setData(data);
                                } else {
                                    mQrRollCallListAdapter.addData(data);
                                }
                                int len = data.size();
                                if (len == 0) {
                                    mList.setSelectionAfterHeaderView();
                                }
                                mListStartIndex += len;
                                int count = mQrRollCallListAdapter.getCount();
                                // With a page size of 20 and a maximum of 100, a full page
                                // bringing the total to 60 keeps load-more on; a page of 5, or a
                                // total reaching 100, turns it off.
                                if (len < itemCount || count >= maxCount) {
                                    mList.setPullLoadEnable(false);
                                } else {
                                    mList.setPullLoadEnable(true);
                                }
                                if (count == 0) {
                                    // count is the adapter's total, so the toast appears only when
                                    // the whole list is empty.
                                    Tool.toastMsg(mBaseActivity, R.string.no_checked_log_fragment_qr_roll_call);
                                }
                            }
                        });
                break;
            case R.id.parent_qr_roll_call_pickup_notify_btn:
            case R.id.parent_qr_roll_call_not_arrived_record_btn:
                ApiHelper.getApiService()
                        .getSchoolCheckLogParent(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId,
                                mListStartIndex, itemCount, mBaseActivity.getUser_2().apiToken.token, mNotArrived)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<SchoolCheckLogParent>>(getContext(), true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                onLoad();
                            }

                            @Override
                            public void onNext(List<SchoolCheckLogParent> data) {
                                // A null list changes nothing, and onCompleted still stops the
                                // indicators.
                                if (data == null){
                                    return;
                                }
                                if (isNew) {
                                    mQrRollCallPickUpListAdapter.setData(data);
                                } else {
                                    mQrRollCallPickUpListAdapter.addData(data);
                                }
                                int len = data.size();
                                if (len == 0) {
                                    mList.setSelectionAfterHeaderView();
                                }
                                mListStartIndex += len;
                                int count = mQrRollCallPickUpListAdapter.getCount();
                                // Same rule as the record tab: a short page or reaching the
                                // maximum ends load-more.
                                if (len < itemCount || count >= maxCount) {
                                    mList.setPullLoadEnable(false);
                                } else {
                                    mList.setPullLoadEnable(true);
                                }
                                if (count == 0) {
                                    // The empty message follows the active tab: 0 gives the
                                    // pick-up text, anything else the not-arrived text.
                                    Tool.toastMsg(mBaseActivity, mNotArrived == 0 ? R.string.no_pick_me_notify : R.string.no_not_arrived_notify_record);
                                }
                            }
                        });
                break;
            default:
                break;
        }

    }
    /**
     * Stops both indicators, since either a refresh or a load-more may have started the request.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

}
