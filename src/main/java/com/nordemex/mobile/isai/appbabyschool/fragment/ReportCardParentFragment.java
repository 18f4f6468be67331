/*
 * Shows a parent a paged, pull-to-refresh list of their children's report cards, lets them tick
 * cards and submit an approval, and opens comment, reply or detail screens for a card.
 * onCreateView binds the header button and list, and onActivityCreated must run afterwards. It
 * reads the user id, school id and token from the hosting activity, wires the list listeners, and
 * then loads the first page through refreshList. Each response either replaces or appends the
 * adapter data and advances mListStartIndex, the paging offset shared by all loads. Submitting
 * sends the checked ids and, on a positive result code, reloads from the first page.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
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
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ReportCardParentListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Parents open it to view all reportcard published by teachers
 */

public class ReportCardParentFragment extends BaseFragment implements View.OnClickListener,
    ReportCardParentListAdapter.Callback {
    /**
     * Passed when opening the detail screen, but onActivityResult switches only on resultCode and
     * never checks this value.
     */
    private static final int REQUEST_CODE_VIEW = 1111;

    private long mUserId;
    /**
     * Wall-clock millis of the last pull-to-refresh; it stays 0 until the user first pulls,
     * because the initial load does not set it.
     */
    private long mLastRefreshTime;
    private int mSchoolId;
    /**
     * Offset of the next page to request: reset to 0 for a new load and advanced by the size of
     * each page received.
     */
    private int mListStartIndex;
    private String mApiToken;
    private Button mHeaderRightBtn;
    private XListView mList;
    private BaseActivity mBaseActivity;
    private ReportCardParentListAdapter mReportCardParentListAdapter;

    public static ReportCardParentFragment newInstance() {
        ReportCardParentFragment fragment = new ReportCardParentFragment();
        return fragment;
    }

    public ReportCardParentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parent_study_record, container, false);

        mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);
        mList = (XListView) v.findViewById(R.id.parent_study_record_list);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();
        // The user's id, school and token are copied into fields once here and sent with every
        // request below.
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_score_report_card));

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.submit);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mBaseActivity.getUser_2();
        mReportCardParentListAdapter = new ReportCardParentListAdapter(getContext(), this);
        mList.setAdapter(mReportCardParentListAdapter);
        // Load-more starts off and is switched on only by the paging check in refreshList.
        mList.setPullLoadEnable(false);

        // 下拉刷新时根据距离上一次刷新的时间设置下拉刷新时的时间显示
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the header label is set from the time since the last refresh,
                // using integer minutes. For example, 150000 ms gives 150000 / 60000 = 2 minutes
                // ago, while under a minute or no refresh yet shows just now.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long curr = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && curr - mLastRefreshTime >= 60000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (curr - mLastRefreshTime) / 60000));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }

                // Returning false leaves the touch unconsumed so the list still scrolls and pulls.
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                // The timestamp is taken when the request is issued, not when its response
                // arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        // First load uses isNew so the adapter is replaced and a progress dialog is shown.
        refreshList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK only redraws the adapter's current data; no new request is made.
        switch (resultCode) {
        case Activity.RESULT_OK:
            if (mReportCardParentListAdapter != null) {
                mReportCardParentListAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

    /**
     * With isNew true the load restarts at offset 0 and shows a progress dialog; with false it
     * fetches the page starting at mListStartIndex and appends it.
     */
    private void refreshList(final boolean isNew) {
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        // Page size and the overall item cap both come from the hosting activity.
        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getChildReportCardList(mUserId, mSchoolId, mListStartIndex,
            pageItemCount, mApiToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseSubscriber<List<ReportCardChild>>(getContext(), true) {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    onLoad();
                }

                @Override
                public void onNext(List<ReportCardChild> data) {
                    // A null page leaves the adapter and offset unchanged, and onCompleted still
                    // stops the refresh indicators.
                    if (data == null) {
                        return;
                    }

                    if (isNew) {
                        mReportCardParentListAdapter.setData(data);
                    } else {
                        mReportCardParentListAdapter.addData(data);
                    }

                    int dataNum = data.size();
                    if (dataNum == 0) {
                        // An empty page jumps the list back to just below its header.
                        mList.setSelectionAfterHeaderView();
                    }
                    mListStartIndex += dataNum;
                    int num = mReportCardParentListAdapter.getCount();
                    // Load-more stays on only if this page was full and the adapter still holds
                    // fewer than maxCount items. For example, with a page size of 20, 20 received
                    // and 40 total under a cap of 100, it is enabled; receiving 15 disables it.
                    if (dataNum >= pageItemCount && num < maxCount) {
                        mList.setPullLoadEnable(true);
                    } else {
                        mList.setPullLoadEnable(false);
                    }

                    // A toast appears only when the whole list is empty, not merely the latest
                    // page.
                    if (num == 0) {
                        Tool.toastMsg(mBaseActivity, R.string.no_log_fragment_parent_study_record);
                    }
                }
            });
    }

    /**
     * Both indicators are stopped whichever of refresh or load-more started the request.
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

    // 点发送按钮
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.header_right_btn) {
            return;
        }

        // The approval body carries the user id, token and the adapter's checked card ids.
        final BodyParam.ApproveParam param = new BodyParam.ApproveParam(mUserId, mApiToken);
        param.idList = mReportCardParentListAdapter.getCheckedIdList();
        // With nothing checked the parent gets a toast and no confirmation dialog or request is
        // made.
        if (param.idList.size() == 0) {
            Tool.toastMsg(mBaseActivity, R.string.no_checked_item_fragment_parent_study_record);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mBaseActivity)
                .setMessage(getString(R.string.sure_to_submit_fragment_parent_study_record))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBaseActivity.showProgressDialog(R.string.processing);
                        ApiHelper.getApiService().parentReviewReportCard(param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                    // The header button is shown again through the activity once
                                    // the request completes.
                                    mBaseActivity.showHeaderRightBtn();
                                }

                                @Override
                                public void onNext(RequestResult<String> result) {
                                    // The server code is mapped to a message resource and always
                                    // toasted. Only a positive code reloads the list from offset 0
                                    // so the new state is shown.
                                    int strRes = ResultCodeTable.getMsgResId(result.code);
                                    Tool.toastMsg(mBaseActivity, strRes);
                                    if (result.code > 0) {
                                        refreshList(true);
                                    }
                                }
                            });
                    }
                })
                .setNegativeButton(R.string.no, null);
            mBaseActivity.showAlertDialog(dialogBuilder);
        }
    }

    // 评论点击，回复点击
    @Override
    public void onCommentBtnClick(final ReportCardChild child) {
        // A card that already has a review message opens the reply screen for that message after
        // fetching its detail; otherwise a new message is composed.
        if (child.parentReviewMsgId > 0) {
            ApiHelper.getApiService().getMsgDetail(
                mUserId, mSchoolId, child.parentReviewMsgId, 0, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MsgSubject>(getContext(), false) {
                    @Override
                    public void onNext(MsgSubject msgSubject) {
                        // A null detail means the message cannot be opened yet, so a
                        // pending-review toast is shown instead.
                        if (msgSubject == null) {
                            Tool.toastMsg(getContext(), R.string.msg_pending_review);
                            return;
                        }

                        Intent it = new Intent(getContext(), ReplyMsgActivity.class);
                        it.putExtra("EXTRA_NAME_SCHOOL_ID", mSchoolId);
                        // msgId is boxed to Long so the extra is stored as a long value.
                        it.putExtra("EXTRA_NAME_SUBJECT_ID", Long.valueOf(msgSubject.msgId));
                        startActivity(it);
                    }
                });
            return;
        }

        // The program segment gets a leading dash only when present; otherwise an empty string
        // fills its place in the title format.
        String programName = "";
        if (!TextUtils.isEmpty(child.programName)) {
            programName = "-" + child.programName;
        }
        String title = getString(R.string.report_card_comment_format,
            child.studentName,
            child.courseName,
            programName,
            child.examName);

        // The compose screen receives the card detail id and the teacher who last updated the card
        // as the message recipient.
        Intent it = new Intent(getBaseActivity(), AddMsgActivity.class);
        it.putExtra("EXTRA_NAME_TITLE", title);
        it.putExtra("EXTRA_NAME_REPORT_CARD_DETAIL_ID_PARENT", child.examReportCardDetailId);
        it.putExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", child.updateUserId);
        it.putExtra("EXTRA_NAME_MSG_TO_TEACHER_NAME", child.updateUserName);
        it.putExtra("EXTRA_NAME_SUBJECT_TYPE", 3);
        startActivity(it);
    }

    // 点报表
    @Override
    public void onListClick(ReportCardChild reportCardChild) {
        // The whole card object is handed over through a static setter, while the intent carries
        // only its detail id.
        ReportCardParentActivity.setExamReportCardChild(reportCardChild);

        Intent it = new Intent(getContext(), ReportCardParentActivity.class);
        it.putExtra("EXTRA_NAME_DETAIL_ID", reportCardChild.examReportCardDetailId);
        startActivityForResult(it, REQUEST_CODE_VIEW);
    }

    @Override
    public boolean enableReply() {
        // The user flag is read on every call, and reply is enabled only when it equals 1.
        return (mBaseActivity.getUser_2().enableReportCardNotificationReply == 1);
    }
}
