package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ReviewMsgListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the messages waiting for review; the ticked ones are approved in one request. Rows are
 * deleted and their receivers shown by ReviewMsgListAdapter. ReplyReviewFragment reuses it for
 * replies (review type 2).
 */
public class MsgReviewFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity mBaseActivity;
    private XListView mList;
    private Button mHeaderRightBtn;
    private ReviewMsgListAdapter mReviewMsgListAdapter;

    private int mMsgListStartIndex;
    private int mPageItemCount;
    private int mMaxItemCount;
    private long mLastRefreshTime;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    public MsgReviewFragment() {
    }

    protected String getTitle() {
        return getString(R.string.title_fragment_msg_review);
    }

    protected int getReviewType() {
        return MsgSubject.REVIEW_TYPE_SUBJECT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_review, container, false);
        mList = (XListView) view.findViewById(R.id.msg_review_list);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        User user = mBaseActivity.getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        mPageItemCount = mBaseActivity.getListPageCount();
        mMaxItemCount = mBaseActivity.getListMaxCount();

        setHeaderTitle(getTitle());
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.approve);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mReviewMsgListAdapter = new ReviewMsgListAdapter(mBaseActivity, getReviewType());
        mList.setAdapter(mReviewMsgListAdapter);

        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long nowTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && nowTime - mLastRefreshTime >= 60 * 1000) {
                        long minutes = (nowTime - mLastRefreshTime) / 60000;
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, minutes));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                return false;
            }
        });

        mList.setPullLoadEnable(false);
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });

        refreshList(true);
    }

    protected void refreshList(final boolean isRefresh) {
        if (isRefresh) {
            mMsgListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        ApiHelper.getApiService()
                .getMsgReview(mUserId, mSchoolId, getReviewType(), mMsgListStartIndex, mPageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgSubject>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mList.stopRefresh();
                        mList.stopLoadMore();
                    }

                    @Override
                    public void onNext(List<MsgSubject> msgSubjects) {
                        if (msgSubjects == null) return;
                        if (isRefresh) {
                            mReviewMsgListAdapter.setData(msgSubjects);
                        } else {
                            mReviewMsgListAdapter.addData(msgSubjects);
                        }
                        int size = msgSubjects.size();
                        if (size == 0) {
                            mList.setSelectionAfterHeaderView();
                        }
                        mMsgListStartIndex += size;
                        if (size >= mPageItemCount && mReviewMsgListAdapter.getCount() < mMaxItemCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        if (mReviewMsgListAdapter.getCount() == 0) {
                            Tool.toastMsg(getActivity(), R.string.no_data);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.header_right_btn) return;

        // Approve the ticked messages
        final List<Integer> msgIdList = mReviewMsgListAdapter.getCheckedMsgIdList();
        if (msgIdList.size() == 0) {
            Tool.toastMsg(getContext(), R.string.please_select_approve_item);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.sure_to_submit_approve_result))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BodyParam.MsgReview param = new BodyParam.MsgReview(mUserId, mSchoolId, msgIdList, mApiToken);
                        ApiHelper.getApiService().postMsgReview(param)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                    @Override
                                    public void onNext(RequestResult<String> result) {
                                        if (result == null) return;
                                        Tool.toastMsg(getContext(), ResultCodeTable.getMsgResId(result.code));
                                        if (result.code > 0) {
                                            refreshList(true);
                                        }
                                    }
                                });
                        mBaseActivity.showProgressDialog(R.string.processing);
                    }
                })
                .setNegativeButton(R.string.no, null);
        mBaseActivity.showAlertDialog(builder);
    }
}
