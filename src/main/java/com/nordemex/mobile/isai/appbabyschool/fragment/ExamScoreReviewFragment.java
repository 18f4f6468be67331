/*
 * Shows a paged, pull-to-refresh list of exam scores awaiting review and lets the user approve a
 * checked subset. After the host activity exists, the user's id, school id and token are read once
 * and reused for every request. refreshList fetches a page starting at mMsgListStartIndex, either
 * replaces or appends the adapter data, and then decides whether load-more stays enabled. The
 * select-all toggle marks every row in the adapter; the header button sends the checked ids for
 * approval after a confirmation dialog and reloads from the first page on a positive result code.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ExamScoreDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ExamScoreReviewListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExamScoreReviewFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity mBaseActivity;
    private ImageView mCheckIv;
    private XListView mList;
    private Button mHeaderRightBtn;

    /**
     * Reset to 0 on a full refresh and advanced by the size of each page received, so it is the
     * offset of the next page to request.
     */
    private int mMsgListStartIndex;             // 信息列表分页查询起始记录数

    private int mPageItemCount;                // 信息列表分页查询每页记录数
    /**
     * Upper bound on rows held by the adapter; once the count reaches it, load-more is switched
     * off.
     */
    private int mMaxItemCount;                  // 信息列表可加载最大记录数

    private long mUserId;
    private int  mSchoolId;
    /**
     * Stays 0 until the first pull-to-refresh, and while it is 0 the header always shows the "just
     * now" label.
     */
    private long mLastRefreshTime;  // 最后一次刷新时间

    private ExamScoreReviewListAdapter mExamScoreReviewListAdapter;

    private String mApiToken;

    /**
     * Not reset when the list reloads, so the icon can stay checked while freshly loaded rows are
     * not.
     */
    private boolean mIsChecked; // 全选

    public ExamScoreReviewFragment() {
    }

    public static ExamScoreReviewFragment newInstance() {
        ExamScoreReviewFragment fragment = new ExamScoreReviewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_score_review, container, false);

        mCheckIv = (ImageView) view.findViewById(R.id.exam_score_review_checke_all_img);
        mList = (XListView) view.findViewById(R.id.exam_score_review_list);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);

        view.findViewById(R.id.exam_score_review_checke_all_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        User user = mBaseActivity.getUser_2();
        // Without a user, setup stops here: no adapter is attached and no request is made; a later
        // check-all tap sees a null adapter and only flips the icon.
        if (user == null) {
            return;
        }

        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        // Page size and maximum row count come from the activity and are shared by every later
        // request.
        mPageItemCount = mBaseActivity.getListPageCount();
        mMaxItemCount = mBaseActivity.getListMaxCount();

        setHeaderTitle(getString(R.string.title_fragment_score_notify_review));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.approve);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mExamScoreReviewListAdapter = new ExamScoreReviewListAdapter(getActivity());
        mList.setAdapter(mExamScoreReviewListAdapter);

        // On each touch-down it updates the pull header's "last refreshed" label before a pull can
        // begin. For example, 150000 ms since the last refresh gives 150000 / 60000 = 2 minutes;
        // under one minute, or with no refresh yet, it shows "just now". It returns false so the
        // list still handles the touch.
        final View.OnTouchListener tl = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    long nowTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && nowTime - mLastRefreshTime >= 60 * 1000) {
                        long minutes = (nowTime - mLastRefreshTime) / 60000;
                        String timeStr = getString(R.string.xlistview_header_before_minutes_ago_format, minutes);
                        mList.setRefreshTime(timeStr);
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                return false;
            }
        };
        mList.setOnTouchListener(tl);

        // Load-more starts off; only a full page in onNext turns it on.
        mList.setPullLoadEnable(false);
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The time is stamped when the refresh is requested, not when its response
                // arrives.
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
                // Reading the row through the parent lets the list map the position, including any
                // header rows it adds.
                ExamScore data = (ExamScore) parent.getItemAtPosition(position);
                Intent it = new Intent(mBaseActivity, ExamScoreDetailActivity.class);
                // The detail screen gets the score object plus a flag marking it as opened for
                // review.
                it.putExtra("EXTRA_EXAM_SCORE", data);
                it.putExtra("EXTRA_EXAM_FOR_REVIEW", true);
                startActivity(it);
            }
        });

        refreshList(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A refresh (true) resets the offset to 0, shows a progress dialog and later replaces the
     * adapter data; a load-more (false) requests from the current offset and appends. For example,
     * with a page size of 20 and a maximum of 100, a first page of 20 rows moves the offset to 20
     * and enables load-more; a next page of 7 moves it to 27 and disables it.
     */
    protected void refreshList(boolean isRefresh) {
        // 刷新最新信息列表
        if(isRefresh) {
            mMsgListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        // A final copy is needed so the subscriber, which runs later, can tell a replace from an
        // append.
        final boolean finalIsNew = isRefresh;

        ApiHelper.getApiService()
                .getReviewExamScoreList(mUserId, mSchoolId, mMsgListStartIndex, mPageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ExamScore>>(getContext(), true) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops both the refresh and load-more indicators, whichever one started
                        // this request.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<ExamScore> lstExamScoreData) {
                        // A null page leaves the adapter, the offset and the load-more state
                        // unchanged.
                        if (lstExamScoreData == null) {
                            return;
                        }
                        if (finalIsNew) {
                            mExamScoreReviewListAdapter.setData(lstExamScoreData);
                        } else {
                            mExamScoreReviewListAdapter.addData(lstExamScoreData);
                        }
                        int size = lstExamScoreData.size();
                        if (size == 0) {
                            mList.setSelectionAfterHeaderView();
                        }
                        mMsgListStartIndex += size;
                        // Load-more stays on only if the page was full and the adapter is still
                        // below the maximum; a short page means there is nothing more to fetch.
                        if (size >= mPageItemCount && mExamScoreReviewListAdapter.getCount() < mMaxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        // Tests the adapter's total rather than this page, so an empty appended
                        // page with rows already shown gives no toast.
                        if (mExamScoreReviewListAdapter.getCount() == 0) {
                            Tool.toastMsg(getActivity(), R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Closes both loading indicators of the list after a request completes.
     */
    protected void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    // region -- 事件处理

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exam_score_review_checke_all_layout:
                // 全选 / 取消全选
                mIsChecked = !mIsChecked;
                // The icon reflects the new state even when there is no adapter to update.
                mCheckIv.setImageResource(mIsChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                if(mExamScoreReviewListAdapter != null){
                    mExamScoreReviewListAdapter.checkAll(mIsChecked);
                }
                break;
            case R.id.header_right_btn:
                // 审核
                final BodyParam.ApproveParam reviewParam = new BodyParam.ApproveParam(mUserId, mApiToken);
                reviewParam.idList = mExamScoreReviewListAdapter.getCheckedIdList();
                // With nothing checked, the user gets a toast and no dialog is shown.
                if (reviewParam.idList.size() == 0) {
                    Tool.toastMsg(getContext(), R.string.please_select_approve_item);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.report_card_sure_to_submit))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 对话框“确定”事件处理
                                ApiHelper.getApiService()
                                        .approveExamScore(reviewParam)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                            @Override
                                            public void onCompleted() {
                                                super.onCompleted();
                                                // Brings back the header button that was hidden
                                                // while the approval was in flight.
                                                mBaseActivity.showHeaderRightBtn();
                                            }

                                            @Override
                                            public void onNext(RequestResult<String> requestResult) {
                                                // Every result code is shown as a message; only a
                                                // positive code triggers the reload.
                                                int msgResId = ResultCodeTable.getMsgResId(requestResult.code);
                                                Tool.toastMsg(getContext(), msgResId);
                                                if (requestResult.code > 0) {
                                                    // Reloading from page one resets the offset and
                                                    // replaces the whole list.
                                                    refreshList(true);
                                                }
                                            }
                                        });
                                // These run before any result arrives, because the results are
                                // delivered on the main thread and cannot run until this click
                                // handler returns.
                                mBaseActivity.hiddenHeaderRightBtn();
                                mBaseActivity.showProgressDialog(R.string.processing);
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                mBaseActivity.showAlertDialog(builder);
                break;
        }
    }

    // endregion
}
