/*
 * Shows a paged, pull-to-refresh list of multi-subject score records for the current user and
 * school, and opens a detail screen for a tapped record. onActivityCreated stores the user id,
 * school id and token, then attaches the adapter and the list listeners. onResume reloads from the
 * first record whenever the adapter exists. refreshList shares a start offset between pulls: it
 * replaces the adapter's data on refresh, appends on load-more, and enables the load-more footer
 * only after a full page while under the activity's cap. Every request, load-more included, shows
 * the loading dialog.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ParentMultiExamScoreDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.MultiExamScoreLogListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MultiSubjectScoreLog;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the multi-subject exam score records and opens their details.
 */
public class MultiExamScoreLogFragment extends BaseFragment {

    private BaseActivity mBaseActivity;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private XListView mList;

    private long mLastRefreshTime;
    private MultiExamScoreLogListAdapter mMultiExamScoreLogListAdapter;
    /**
     * Offset of the next record to request; set to 0 on refresh and advanced by the number of
     * records each page returns.
     */
    private int mListStartIndex;


    public MultiExamScoreLogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MultiExamScoreLogFragment.
     */
    public static MultiExamScoreLogFragment newInstance() {
        MultiExamScoreLogFragment fragment = new MultiExamScoreLogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_multi_exam_score_log, container, false);
        // The list is only looked up here and is configured in onActivityCreated.
        mList = (XListView) view.findViewById(R.id.multi_exam_score_record_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();

        User currentUser = mBaseActivity.getUser_2();
        // Without a user nothing is set up, and onResume skips refreshList.
        if(currentUser == null) return;

        mUserId = currentUser.userId;
        mSchoolId = currentUser.schoolId;
        mApiToken = currentUser.apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_multi_exam_score_record));

        mMultiExamScoreLogListAdapter = new MultiExamScoreLogListAdapter(mBaseActivity);
        mList.setAdapter(mMultiExamScoreLogListAdapter);
        // Load-more stays off until a response shows that a full page arrived.
        mList.setPullLoadEnable(false);

        // Sets the header's refresh label on touch-down, e.g. 90,000 ms since the last refresh
        // gives 90000 / 60000 = 1 minute; returning false leaves the gesture to the list.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long curTime = System.currentTimeMillis();
                        if(mLastRefreshTime == 0 || curTime - mLastRefreshTime < 60 * 1000) {
                            mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }
                        else {
                            mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (curTime - mLastRefreshTime) / (60 * 1000)));
                        }
                        break;
                }
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The stamp is taken when the refresh starts.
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
                // The detail screen receives the record's exam score id widened to long and its
                // user id converted to a String.
                MultiSubjectScoreLog select = (MultiSubjectScoreLog)parent.getItemAtPosition(position);
                Intent intent = new Intent(mBaseActivity, ParentMultiExamScoreDtlActivity.class);
                intent.putExtra("EXTRA_NAME_EXAM_SCORE_ID", (long) select.examScoreId);
                intent.putExtra("EXTRA_NAME_STUDENT_ID", select.userId + "");

                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null adapter means no user was found in onActivityCreated.
        if(mMultiExamScoreLogListAdapter == null) return;
        refreshList(true);
    }

    private void refreshList(final boolean isNew) {
        if(isNew) mListStartIndex = 0;

        // Page size and cap are captured as finals so the subscriber compares against the values
        // used for this request.
        final int count = mBaseActivity.getListPageCount();
        final int max = mBaseActivity.getListMaxCount();

        // Unlike the offset reset, the dialog is shown for load-more as well as for refresh.
        mBaseActivity.showProgressDialog(R.string.loading);

        // The request runs on the IO scheduler and results arrive on the main thread for the view
        // updates.
        ApiHelper.getApiService().getMultiSubjectScoreLog(mUserId, mSchoolId, mListStartIndex, count, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MultiSubjectScoreLog>>(mBaseActivity, true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        // Stops both the refresh and the load-more animation.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<MultiSubjectScoreLog> resultList) {
                        // A null result leaves the list and the offset as they were.
                        if(resultList == null) return;

                        if(isNew) mMultiExamScoreLogListAdapter.setData(resultList);
                        else mMultiExamScoreLogListAdapter.addData(resultList);

                        int curPageCount = resultList.size();
                        if(curPageCount == 0) {
                            // An empty page scrolls back to the first row below the header.
                            mList.setSelectionAfterHeaderView();
                        }

                        mListStartIndex += curPageCount;
                        int totalCount = mMultiExamScoreLogListAdapter.getCount();

                        // E.g. with count 10 and max 50, a page of 10 with 40 shown keeps
                        // load-more on, while a page of 7, or a total of 50, turns it off.
                        if(curPageCount < count || totalCount >= max) {
                            mList.setPullLoadEnable(false);
                        }
                        else {
                            mList.setPullLoadEnable(true);
                        }

                        // The toast checks the merged total, so an empty load-more page after
                        // earlier data shows nothing.
                        if(totalCount == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Stops whichever spinner the finished request started.
     */
    private void onLoad() {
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
}
