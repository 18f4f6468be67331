/*
 * Shows the signed-in parent a paged list of study-record reviews from the API service and lets
 * the parent sign rows or open a message to a teacher about one. onActivityCreated copies the user
 * id, school id and token from the host activity, hides the header button, builds the adapter and
 * wires the pull-to-refresh list to refreshList, which keeps mListStartIndex as the offset of the
 * next page. The adapter calls onSignBtnClick, onCommentBtnClick and enableReply for single rows,
 * while onClick sends every checked row in one review request after a yes/no dialog. Network work
 * runs on the io scheduler and results reach the views on the main thread.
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
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ParentStudyRecordListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentReview;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fields below are set in onCreateView and onActivityCreated and shared by all later
 * callbacks, so loading and clicks depend on onActivityCreated having run first.
 */
public class ParentStudyRecordFragment extends BaseFragment implements View.OnClickListener, ParentStudyRecordListAdapter.Callback {
    private Button mHeaderRightBtn;
    private XListView mList;

    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Offset of the next page to request; reset to 0 on a first-page load and advanced by the size
     * of each page received.
     */
    private int mListStartIndex;
    private ParentStudyRecordListAdapter mParentStudyRecordListAdapter;
    /**
     * Epoch milliseconds of the last pull-to-refresh; 0 until the first pull, which keeps the
     * header label at "just now".
     */
    private long mLastRefreshTime;

    public static ParentStudyRecordFragment newInstance() {
        return new ParentStudyRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parent_study_record, container, false);
        mHeaderRightBtn = (Button) rootView.findViewById(R.id.header_right_btn);
        mList = (XListView) rootView.findViewById(R.id.parent_study_record_list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        // User values are copied once; only enableReply reads the user again later.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_study_record));
        // The header button starts hidden.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
        // Replies follow the exam-score setting and are fixed into the adapter at construction.
        boolean enableReply = (mBaseActivity.getUser_2().enableExamScoreNotificationReply == 1);
        mParentStudyRecordListAdapter = new ParentStudyRecordListAdapter(mBaseActivity, enableReply, this);
        mList.setAdapter(mParentStudyRecordListAdapter);
        // Loading more stays off until refreshList sees a full page.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch-down updates the header time before a pull shows it. Example: 200000 ms
                // since the last refresh gives 200000 / 60000 = 3 minutes; under a minute, or no
                // refresh yet, gives "just now". Returning false keeps normal scrolling and
                // pulling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long nowTimeMillis = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && nowTimeMillis - mLastRefreshTime >= 1000 * 60) {
                        long timeDiff = (nowTimeMillis - mLastRefreshTime) / (1000 * 60);
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, timeDiff));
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
                // The timestamp is taken as the request starts, not when it completes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        // Initial load of the first page, without setting mLastRefreshTime.
        refreshList(true);
    }

    /**
     * Requests one page from mListStartIndex. A first-page load resets the offset, shows a loading
     * dialog and replaces the adapter data; a load-more call appends instead. Page size and
     * maximum are read from the activity on each call.
     */
    private void refreshList(final boolean firstPage) {
        if (firstPage) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int listPageCount = mBaseActivity.getListPageCount();
        final int listMaxCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getParentReview(mUserId, mSchoolId, mListStartIndex, listPageCount, mApiToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ParentReview>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops both the refresh header and the load-more footer, whichever load
                        // ran.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<ParentReview> parentReviewList) {
                        // A null list is skipped before the adapter is touched; the animations are
                        // still stopped in onCompleted.
                        if (parentReviewList == null) return;
                        if (firstPage) {
                            mParentStudyRecordListAdapter.setData(parentReviewList);
                        } else {
                            mParentStudyRecordListAdapter.addData(parentReviewList);
                        }
                        int count = parentReviewList.size();
                        if (count == 0) {
                            // An empty page returns the selection to the first row under the
                            // header.
                            mList.setSelectionAfterHeaderView();
                        }
                        // Example: page size 20, a full first page then a page of 7 move the
                        // offset 0 to 20 to 27.
                        mListStartIndex += count;
                        int totalCount = mParentStudyRecordListAdapter.getCount();
                        // More loading needs a full page and a total below the maximum. With page
                        // size 20 and maximum 60, three full pages give 60, not below 60, so it
                        // turns off; any short page turns it off too.
                        if (count >= listPageCount && totalCount < listMaxCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        // This uses the adapter total, so the toast shows only when the whole list
                        // is empty, not for an empty load-more page after earlier rows.
                        if (totalCount == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_log_fragment_parent_study_record);
                        }
                    }
                });
    }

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

    /**
     * Only the header button id is handled; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn:
                // Rows checked at this moment are captured for the confirm handler.
                final ArrayList<ParentReview> checkedList = mParentStudyRecordListAdapter.getCheckedList();
                int checkedCount = checkedList.size();
                if (checkedCount == 0) {
                    Tool.toastMsg(mBaseActivity, R.string.no_checked_item_fragment_parent_study_record);
                } else {
                    AlertDialog.Builder sureDialogBuilder = new AlertDialog.Builder(mBaseActivity)
                            .setMessage(getString(R.string.sure_to_submit_fragment_parent_study_record))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BodyParam.ParentReview parentReview = new BodyParam.ParentReview();
                                    parentReview.apiToken = mApiToken;
                                    parentReview.reviewerId = mUserId;
                                    parentReview.parentReviewItemList = checkedList;
                                    // The processing dialog appears only after Yes.
                                    mBaseActivity.showProgressDialog(R.string.processing);
                                    ApiHelper.getApiService().putParentReview(parentReview)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                                @Override
                                                public void onCompleted() {
                                                    super.onCompleted();
                                                    // After the request finishes, the activity shows its
                                                    // header button again.
                                                    mBaseActivity.showHeaderRightBtn();
                                                }

                                                @Override
                                                public void onNext(RequestResult<String> stringRequestResult) {
                                                    int msgId = ResultCodeTable.getMsgResId(stringRequestResult.code);
                                                    Tool.toastMsg(mBaseActivity, msgId);
                                                    // A positive code means success and triggers a
                                                    // first-page reload, resetting the offset and
                                                    // replacing the rows; the message toast appears for
                                                    // every code.
                                                    if (stringRequestResult.code > 0) {
                                                        refreshList(true);
                                                    }
                                                }
                                            });
                                }
                            })
                            .setNegativeButton(R.string.no, null);
                    // Shown through the activity; No has no listener and only closes the dialog.
                    mBaseActivity.showAlertDialog(sureDialogBuilder);
                }
                break;
        }
    }

    @Override
    public void onSignBtnClick(final ParentReview parentReview) {
        BodyParam.ParentReview parentReviewRequest = new BodyParam.ParentReview();
        parentReviewRequest.apiToken = mApiToken;
        parentReviewRequest.reviewerId = mUserId;
        parentReviewRequest.parentReviewItemList = new ArrayList<>(1);
        parentReviewRequest.parentReviewItemList.add(parentReview);
        mBaseActivity.showProgressDialog(R.string.processing);
        ApiHelper.getApiService().putParentReview(parentReviewRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> stringRequestResult) {
                        int msgId = ResultCodeTable.getMsgResId(stringRequestResult.code);
                        new AlertDialog.Builder(getContext())
                                .setMessage(msgId).setPositiveButton(R.string.ok, null).show();
                        if (stringRequestResult.code > 0) {
                            // On success the tapped row object gets the current time as its review
                            // time and the adapter is told to redraw, with no reload from the
                            // server.
                            parentReview.reviewTime = new Date();
                            mParentStudyRecordListAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onCommentBtnClick(int recordId, long examId, int testCode, String title, final int msgId, long teacherId, String teacherName) {
        if (msgId > 0) {
            ApiHelper.getApiService().getMsgDetail(mUserId, mSchoolId, msgId, 0, mApiToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<MsgSubject>(getContext(), false) {
                        @Override
                        public void onNext(MsgSubject msgSubject) {
                            if (msgSubject == null) {
                                Tool.toastMsg(getContext(), R.string.msg_pending_review);
                            } else {
                                Intent intent = new Intent(getContext(), ReplyMsgActivity.class);
                                intent.putExtra("EXTRA_NAME_SCHOOL_ID", mSchoolId);
                                intent.putExtra("EXTRA_NAME_SUBJECT_ID", Long.valueOf(msgSubject.msgId));
                                startActivity(intent);
                            }
                        }
                    });
        } else {
            Intent intent = new Intent(getBaseActivity(), AddMsgActivity.class);
            intent.putExtra("EXTRA_NAME_TITLE", title);
            intent.putExtra("EXTRA_NAME_EXAM_ID", examId);
            intent.putExtra("EXTRA_NAME_EXAM_TYPE", testCode);
            intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", teacherId);
            intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_NAME", teacherName);
            intent.putExtra("EXTRA_NAME_SUBJECT_TYPE", 1);
            startActivity(intent);
        }
    }

    @Override
    public boolean enableReply() {
        // Read from the user on each call, unlike the flag given to the adapter at setup.
        return mBaseActivity.getUser_2().enableExamScoreNotificationReply == 1;
    }

}
