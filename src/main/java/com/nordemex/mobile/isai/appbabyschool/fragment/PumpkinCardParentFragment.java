/*
 * Shows a parent a paged list of report entries for the user's school, loading the first page as
 * soon as the activity is created. refreshList asks getPumpkinCardParentList for pages, using an
 * offset that a refresh resets and each page advances, while XListView supplies the
 * pull-to-refresh and load-more gestures. The adapter calls back through the Callback methods when
 * a row is tapped, which opens the detail activity, and to ask whether replies are allowed.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.PumpkinCardParentListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 学习记录(家长端)
 */

public class PumpkinCardParentFragment extends BaseFragment implements View.OnClickListener, PumpkinCardParentListAdapter.Callback {

    public static PumpkinCardParentFragment newInstance() {
        return new PumpkinCardParentFragment();
    }

    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private Button mHeaderRightBtn;

    private PumpkinCardParentListAdapter mPumpkinCardParentListAdapter;
    private XListView mList;

    private int mListStartIndex;
    /**
     * Used when the detail screen is opened; onActivityResult does not check it.
     */
    private static final int REQUEST_CODE_VIEW = 1111;
    /**
     * Zero until the first pull-to-refresh, which makes the header show "just now".
     */
    private long mLastRefreshTime; // 最后刷新的时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parent_study_record, container, false);

        mHeaderRightBtn = rootView.findViewById(R.id.header_right_btn);

        mList = rootView.findViewById(R.id.parent_study_record_list);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();

        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_score_report_card));

        // The header button is hidden because this screen offers no add action.
        mHeaderRightBtn.setVisibility(View.GONE);

        mBaseActivity.getUser_2();

        mPumpkinCardParentListAdapter = new PumpkinCardParentListAdapter(getContext(),this);
        mList.setAdapter(mPumpkinCardParentListAdapter);

        // Load-more starts disabled and is enabled only after a full page arrives.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the header shows whole minutes since the last refresh once a
                // minute has passed (for example 125000 ms gives 2), otherwise "just now";
                // returning false leaves the touch to XListView.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && currentTime - mLastRefreshTime >= 1000 * 60) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((currentTime - mLastRefreshTime) / (1000 * 60))));
                    } else
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The refresh time is stored when the refresh starts, not when its data arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        // No class or program choice is needed here, so the first page loads at once.
        refreshList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; for any request code, the visible rows are only redrawn and
        // nothing is fetched.
        if (resultCode != -1)
            return;
        switch (requestCode) {
            default:
                if (mPumpkinCardParentListAdapter != null)
                    mPumpkinCardParentListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * A refresh resets the offset to 0 and shows a progress dialog; load-more continues from the
     * current offset.
     */
    private void refreshList(final boolean refresh) {
        if (refresh) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int count = mBaseActivity.getListPageCount();
        final int listMaxCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getPumpkinCardParentList(mUserId, mSchoolId, mListStartIndex, count, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PumpkinCardChild>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<PumpkinCardChild> studyRecordNames) {
                        // A null page changes neither the rows nor the offset.
                        if (studyRecordNames == null)
                            return;
                        if (refresh)
                            mPumpkinCardParentListAdapter.setData(studyRecordNames);
                        else
                            mPumpkinCardParentListAdapter.addData(studyRecordNames);

                        int recordCount = studyRecordNames.size();
                        if (recordCount == 0) {
                            mList.setSelectionAfterHeaderView();
                        }
                        // The offset moves by the number of rows received: 20 plus a page of 7
                        // gives 27.
                        mListStartIndex = mListStartIndex + recordCount;
                        int totalCount = mPumpkinCardParentListAdapter.getCount();
                        // Load-more is enabled only when the page was full and the total is still
                        // under the list maximum.
                        if (recordCount < count || totalCount >= listMaxCount)
                            mList.setPullLoadEnable(false);
                        else
                            mList.setPullLoadEnable(true);
                        if (totalCount == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_log_fragment_parent_study_record);
                        }
                    }
                });
    }

    private void onLoad() {
        // Stops both the refresh and load-more animations once the request completes.
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onListClick(PumpkinCardChild pumpkinCardChild) {
        // The tapped entry goes to the detail activity through a static setter, and its detail id
        // also travels as the EXTRA_NAME_DETAIL_ID extra.
        PumpkinCardParentActivity.setPumpkinCardChild(pumpkinCardChild);
        Intent intent = new Intent(getContext(), PumpkinCardParentActivity.class);
        intent.putExtra("EXTRA_NAME_DETAIL_ID", pumpkinCardChild.reportCardDetail_id);
        startActivityForResult(intent, REQUEST_CODE_VIEW);
    }

    @Override
    public boolean enableReply() {
        // Replies are allowed only when the user's flag is exactly 1; any other value disables
        // them.
        return mBaseActivity.getUser_2().enableReportCardNotificationReply == 1;
    }

    @Override
    public void onCommentBtnClick(PumpkinCardChild pumpkinCardChild) {

    }
}
