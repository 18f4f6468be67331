/*
 * Shows the signed-in parent a paged list of stay notifications loaded from the API service, and
 * lets the parent sign them or open a message about one. onActivityCreated copies the user id,
 * school id and token from the host activity, builds the adapter and wires the pull-to-refresh
 * list to refreshList, which keeps mListStartIndex as the offset of the next page. The adapter
 * calls back into onSignBtnClick, onCommentBtnClick and enableReply for single rows, while onClick
 * sends every checked row in one review request after a yes/no dialog. Each network call runs on
 * the io scheduler and delivers its result on the main thread, where the views and adapter are
 * touched.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ParentStayNotificationListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.StayNotifyItem;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fields below are filled in onCreateView and onActivityCreated and are used by every later
 * callback, so refreshList and the click handlers rely on onActivityCreated having run first.
 */
public class ParentStayNotifyFragment extends BaseFragment implements View.OnClickListener, ParentStayNotificationListAdapter.Callback {
    private Button mHeaderRightBtn;
    private XListView mList;

    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Offset sent with the next page request; a first-page load resets it to 0 and each page
     * received advances it by that page's size.
     */
    private int mListStartIndex;
    private ParentStayNotificationListAdapter mParentStayNotificationListAdapter;
    /**
     * Time of the last pull-to-refresh in epoch milliseconds; it stays 0 until the user first
     * pulls, which keeps the header label at "just now".
     */
    private long mLastRefreshTime;

    public static ParentStayNotifyFragment newInstance() {
        return new ParentStayNotifyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parent_stay_notify, container, false);
        mHeaderRightBtn = (Button) rootView.findViewById(R.id.header_right_btn);
        mList = (XListView) rootView.findViewById(R.id.parent_stay_notify_list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        // User values are read once here; later changes to the user are seen only by enableReply,
        // which reads them again on each call.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;
        setHeaderTitle(getString(R.string.title_fragment_stay_notify));
        // The reply flag is fixed into the adapter when the adapter is built.
        boolean enableReply = (mBaseActivity.getUser_2().enableStayNotificationReply == 1) ? true : false;
        mParentStayNotificationListAdapter = new ParentStayNotificationListAdapter(getActivity(), enableReply, this);
        mList.setAdapter(mParentStayNotificationListAdapter);
        // Loading more stays off until a page arrives full; refreshList turns it on or off again
        // after every page.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch-down the header text is set before a pull can show it. Example: a
                // refresh 150000 ms ago gives 150000 / 60000 = 2 whole minutes for the format
                // string, while anything under a minute, or no refresh yet, gives "just now".
                // Returning false leaves the event to the list, so scrolling and pulling still
                // work.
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
                // The time is taken when the request starts, not when it returns.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        // The first page is loaded at once; this call does not set mLastRefreshTime.
        refreshList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * Loads one page starting at mListStartIndex. With firstPage true the offset is reset to 0, a
     * loading dialog is shown and the result replaces the adapter data; otherwise the result is
     * appended. Page size and maximum count are read from the activity on each call.
     */
    private void refreshList(final boolean firstPage) {
        if (firstPage) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int listPageCount = mBaseActivity.getListPageCount();
        final int listMaxCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getStayNotificationRecord(mUserId, mSchoolId, 0L, new QueryDate(), mListStartIndex, listPageCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<StayNotifyItem>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        // Both the refresh header and the load-more footer are stopped, whichever
                        // kind of load ran.
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<StayNotifyItem> stayNotifyItems) {
                        if (firstPage) {
                            mParentStayNotificationListAdapter.setData(stayNotifyItems);
                        } else {
                            mParentStayNotificationListAdapter.addData(stayNotifyItems);
                        }
                        int count = stayNotifyItems.size();
                        if (count == 0) {
                            // An empty page scrolls the list back to the first row below the
                            // header.
                            mList.setSelectionAfterHeaderView();
                        }
                        // Example: with a page size of 20, a full first page moves the offset from
                        // 0 to 20, so the next load-more asks for items from 20 on.
                        mListStartIndex += count;
                        int totalCount = mParentStayNotificationListAdapter.getCount();
                        // Loading more is allowed only when this page was full and the list is
                        // still below the maximum. With page size 20 and maximum 100, five full
                        // pages give a total of 100, which is not below 100, so it is turned off;
                        // a page of 13 turns it off as well.
                        if (count >= listPageCount && totalCount < listMaxCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        // The check is on this page alone, so an empty load-more page also shows
                        // the toast while earlier rows stay in the list.
                        if (stayNotifyItems.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data_fragment_parent_stay_notify);
                        }
                    }
                });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * Only the header button id is handled; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn:
                // The checked rows are captured before the dialog opens, so the request sends the
                // rows that were checked at that moment.
                final ArrayList<StayNotifyItem> checkedList = mParentStayNotificationListAdapter.getCheckedList();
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
                                    parentReview.stayNotifyItemList = checkedList;
                                    parentReview.reviewerId = mUserId;
                                    // The processing dialog appears only after the user confirms.
                                    mBaseActivity.showProgressDialog(R.string.processing);
                                    ApiHelper.getApiService().putParentReview(parentReview)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                                @Override
                                                public void onCompleted() {
                                                    super.onCompleted();
                                                    // Once the request has finished, the activity is
                                                    // told to show its header button again.
                                                    mBaseActivity.showHeaderRightBtn();
                                                }

                                                @Override
                                                public void onNext(RequestResult<String> stringRequestResult) {
                                                    int msgId = ResultCodeTable.getMsgResId(stringRequestResult.code);
                                                    Tool.toastMsg(mBaseActivity, msgId);
                                                    // A positive result code counts as success and
                                                    // reloads from the first page, which resets the
                                                    // offset, shows the loading dialog again and
                                                    // replaces the rows. The message toast is shown for
                                                    // every code before this check.
                                                    if (stringRequestResult.code > 0) {
                                                        refreshList(true);
                                                    }
                                                }
                                            });
                                }
                            })
                            .setNegativeButton(R.string.no, null);
                    // The dialog is shown through the activity; the No button has no listener and
                    // just closes it.
                    mBaseActivity.showAlertDialog(sureDialogBuilder);
                }
                break;
        }
    }

    /**
     * Sends the same review request as the bulk submit, but with a one-element list holding the
     * tapped row. No progress dialog is shown and the list is not reloaded here; only the result
     * message is toasted.
     */
    @Override
    public void onSignBtnClick(final StayNotifyItem stayNotifyItem) {
        ArrayList<StayNotifyItem> stayNotifyItemList = new ArrayList<>();
        stayNotifyItemList.add(stayNotifyItem);
        BodyParam.ParentReview parentReview = new BodyParam.ParentReview();
        parentReview.apiToken = mApiToken;
        parentReview.stayNotifyItemList = stayNotifyItemList;
        parentReview.reviewerId = mUserId;
        ApiHelper.getApiService().putParentReview(parentReview).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mBaseActivity.showHeaderRightBtn();
                    }

                    @Override
                    public void onNext(RequestResult<String> stringRequestResult) {
                        int msgId = ResultCodeTable.getMsgResId(stringRequestResult.code);
                        Tool.toastMsg(mBaseActivity, msgId);
                    }
                });
    }

    @Override
    public void onCommentBtnClick(final StayNotifyItem stayNotifyItem) {
        // A positive msgId means a message thread already exists for this notification: its detail
        // is fetched and, if the service returns one, the reply screen opens on it, while a null
        // subject shows the pending-review toast. Zero or below opens the new-message screen
        // instead.
        long msgId = stayNotifyItem.msgId;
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
            // The title joins the screen title, course name, nickname and note, for example
            // "Title-Course-Nick:note", and subject type 2 is sent along with the notify id.
            String title = TextUtils.concat(getString(R.string.title_fragment_stay_notify), "-", stayNotifyItem.courseName, "-", stayNotifyItem.nickname, ":", stayNotifyItem.note).toString();
            intent.putExtra("EXTRA_NAME_TITLE", title);
            intent.putExtra("EXTRA_NAME_STAY_NOTIFY_ID", stayNotifyItem.notifyId);
            intent.putExtra("EXTRA_NAME_SUBJECT_TYPE", 2);
            startActivity(intent);
        }
    }

    @Override
    public boolean enableReply() {
        // Read from the user on every call, unlike the flag passed to the adapter at setup.
        return mBaseActivity.getUser_2().enableStayNotificationReply == 1;
    }
}
