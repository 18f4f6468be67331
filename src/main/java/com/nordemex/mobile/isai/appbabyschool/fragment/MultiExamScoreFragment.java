/*
 * Shows a paged, pull-to-refresh list of exam score entries for the signed-in user's school,
 * loaded through the API service, and sends taps and deletions to other screens. onActivityCreated
 * copies the user's id, school id and token into fields, then wires the header add button, the
 * adapter and the list listeners. onResume reloads the first page whenever the adapter has been
 * set up. refreshList keeps a running start offset so each load-more request continues where the
 * last page ended, and it turns the load-more footer on only after a full page while the total is
 * under the activity's cap. Deleting goes through an adapter callback that asks for confirmation,
 * calls the delete endpoint and reloads the list.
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
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMultiExamScoreActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MultiExamScoreDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.MultiExamScoreListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists multi-subject exam scores, with adding, opening and deleting of entries.
 */
public class MultiExamScoreFragment extends BaseFragment {

    /**
     * Host activity, cached in onActivityCreated; it supplies the user, the dialogs and the page
     * size limits.
     */
    private BaseActivity mBaseActivity;

    /**
     * Credentials sent with every request; they are filled from the current user and keep their
     * defaults when no user was found.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private Button mHeaderRightBtn;

    private XListView mList;

    /**
     * Time of the last pull-down refresh in milliseconds; 0 means none yet, which the touch
     * listener shows as "just now".
     */
    private long mLastRefreshTime;
    private MultiExamScoreListAdapter mMultiExamScoreListAdapter;
    /**
     * Offset of the next page to request: reset to 0 on a fresh load and advanced by each page's
     * size, e.g. 0, then 20 after a 20-item page.
     */
    private int mMsgListStartIndex;
    /**
     * Page size and list cap, read again from the activity before every request.
     */
    private int mPageItemCount;
    private int mMaxItemCount;


    public MultiExamScoreFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MultiExamScoreFragment.
     */
    public static MultiExamScoreFragment newInstance() {
        MultiExamScoreFragment fragment = new MultiExamScoreFragment();
        // The bundle is empty; the fragment reads no arguments.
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
        View view = inflater.inflate(R.layout.fragment_multi_exam_score, container, false);

        // Views are only looked up here; they are configured in onActivityCreated, once the host
        // activity and user are available.
        mHeaderRightBtn = (Button)view.findViewById(R.id.header_right_btn);
        mList = (XListView)view.findViewById(R.id.multi_exam_score_list);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();

        User currentUser = mBaseActivity.getUser_2();
        // Without a user, ids, header, adapter and listeners are never set, so onResume skips
        // refreshList.
        if(currentUser == null) return;

        mUserId = currentUser.userId;
        mSchoolId = currentUser.schoolId;
        mApiToken = currentUser.apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_multi_exam_score));

        // The header's right button becomes an add button that opens the entry screen with no exam
        // score extra.
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseActivity, AddMultiExamScoreActivity.class);
                startActivity(intent);
            }
        });

        mMultiExamScoreListAdapter = new MultiExamScoreListAdapter(mBaseActivity, mCallback);
        mList.setAdapter(mMultiExamScoreListAdapter);
        // Load-more stays off until a response shows that a full page arrived.
        mList.setPullLoadEnable(false);

        // On each touch-down the header's refresh label is set before a possible pull: under a
        // minute, or no refresh yet, reads "just now", otherwise whole minutes, e.g. 150,000 ms
        // gives 150000 / 60000 = 2. Returning false lets the list still handle the gesture.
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
                // The stamp is taken when the request starts, not when its response arrives.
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
                // Entries with status 0 open the add screen to enter scores, and any other status
                // opens the detail screen; both receive the entry under the same extra key.
                ExamScore select = (ExamScore)parent.getItemAtPosition(position);
                Intent intent = null;
                if(select.status == 0) {//没有录入
                    intent = new Intent(mBaseActivity, AddMultiExamScoreActivity.class);
                    intent.putExtra("EXTRA_NAME_EXAM_SCORE", select);
                }
                else {
                    intent = new Intent(mBaseActivity, MultiExamScoreDtlActivity.class);
                    intent.putExtra("EXTRA_NAME_EXAM_SCORE", select);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null when no user was found in onActivityCreated, so there is nothing to
        // load.
        if(mMultiExamScoreListAdapter == null) return;
        refreshList(true);
    }

    /**
     * With isNew true the list is replaced from offset 0 and the loading dialog is shown; with
     * false the next page from the current offset is appended and no dialog is shown.
     */
    private void refreshList(final boolean isNew) {
        if(isNew) {
            mMsgListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        mPageItemCount = mBaseActivity.getListPageCount();
        mMaxItemCount = mBaseActivity.getListMaxCount();

        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // adapter and list views may be touched.
        ApiHelper.getApiService()
                .getExamScore(mUserId, mSchoolId, 3, mMsgListStartIndex, mPageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ExamScore>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        // Ends both the refresh and the load-more animation, whichever one started
                        // this request.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<ExamScore> resultList) {
                        // A null result leaves the adapter and the offset unchanged.
                        if(resultList == null) return;

                        if(isNew) mMultiExamScoreListAdapter.setData(resultList);
                        else mMultiExamScoreListAdapter.addData(resultList);

                        int curPageCount = resultList.size();
                        if(curPageCount == 0) {
                            // An empty page scrolls back to the first row below the header.
                            mList.setSelectionAfterHeaderView();
                        }

                        mMsgListStartIndex += curPageCount;
                        // Load-more is turned off when the page came back short or the total
                        // reaches the cap; e.g. with page size 20 and cap 100, a 20-item page with
                        // 60 shown keeps it on, while a 12-item page turns it off.
                        if(curPageCount < mPageItemCount || mMultiExamScoreListAdapter.getCount() >= mMaxItemCount) {
                            mList.setPullLoadEnable(false);
                        }
                        else {
                            mList.setPullLoadEnable(true);
                        }

                        // The toast is based on the adapter's total after merging, not on this
                        // page alone.
                        if(mMultiExamScoreListAdapter.getCount() == 0) {
                            Tool.toastMsg(getActivity(), R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Called from the subscriber's onCompleted, so the list's spinners stop once the request
     * finishes.
     */
    protected void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * Handles an item's delete button: a confirmation dialog is shown, and only the confirm button
     * triggers the delete request and the reload.
     */
    private MultiExamScoreListAdapter.Callback mCallback = new MultiExamScoreListAdapter.Callback() {
        @Override
        public void onDeleteBtnClick(final ExamScore examScore) {

            mBaseActivity.showCommonAlertDialog(0, R.string.dialog_sure_to_delete_exam_score,
                    R.string.cancel, null, R.string.confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(examScore != null) {
                                // The entry's id is narrowed to int for the delete request, and
                                // the server's message is shown as a toast.
                                ApiHelper.getApiService().deleteExamScore(mUserId, mSchoolId, (int)examScore.examScoreId, mApiToken)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(mBaseActivity, true) {
                                            @Override
                                            public void onNext(RequestResult<String> result) {
                                                Tool.toastMsg(mBaseActivity, result.message);
                                            }
                                        });
                            }

                            // The reload starts on confirm even when examScore is null, and it
                            // does not wait for the delete response.
                            refreshList(true);
                        }
                    });
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
