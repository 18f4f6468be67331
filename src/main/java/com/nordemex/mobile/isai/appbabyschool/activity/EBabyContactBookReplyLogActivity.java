/*
 * Shows the reply history of one contact-book entry, passed as a serializable extra under
 * EXTRA_NAME_CONTACT_BOOK_DETAIL. onCreate caches the user id, school id and token and then calls
 * onNewIntent with the launch intent. When there is no user it stops before that call, and nothing
 * loads. onNewIntent reads the entry and calls refreshList, which fetches the replies and rebuilds
 * the LinearLayout with one inflated row per reply.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookReply;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 天天通回复记录
 */
public class EBabyContactBookReplyLogActivity extends BaseActivity {
    /**
     * 天天通详细
     */
    public static final String EXTRA_NAME_CONTACT_BOOK_DETAIL = "EXTRA_NAME_CONTACT_BOOK_DETAIL";
    /**
     * One formatter is shared by all instances. It renders reply times as year/month/day followed
     * by 24-hour hours, minutes and seconds.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    private LinearLayout mList;
    private List<EBabyContactBookReply> mReplyLogList;
    private EBabyContactBookStudentDetail mContactBookDetail;
    /**
     * These are copied once in onCreate, and every refreshList call sends these copies.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_contact_book_reply_log);
        initView();
        setHeaderTitle(getString(R.string.title_activity_contact_book_reply_log));
        hiddenHeaderRightBtn();

        User user = getUser_2();
        // Without a user the fields keep their defaults and onNewIntent is never called, so the
        // screen stays empty.
        if (user == null) {
            return;
        }
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mList = (LinearLayout) findViewById(R.id.contact_book_reply_log_list);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The list is reset on each new intent. A missing entry leaves the existing rows on screen
        // and sends no request.
        mReplyLogList = new ArrayList<>();
        mContactBookDetail = (EBabyContactBookStudentDetail) intent.getSerializableExtra(EXTRA_NAME_CONTACT_BOOK_DETAIL);
        // 如果获取的天天通信息为空则直接返回
        if (mContactBookDetail == null) {
            return;
        }
        // 刷新天天通回复记录列表
        refreshList();
    }

    /**
     * 刷新天天通回复记录列表
     */
    public void refreshList() {
        showProgressDialog(R.string.loading);
        // The request is keyed by the entry's contactDetail_id. It runs on the io scheduler and
        // delivers results on the main thread, so onNext can modify the layout.
        ApiHelper.getApiService().getEBabyContactBookReplyList(mUserId, mSchoolId, mContactBookDetail.contactDetail_id, mApiToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<EBabyContactBookReply>>(getApplicationContext(), true) {
            @Override
            public void onNext(List<EBabyContactBookReply> data) {
                //填充数据
                if (data == null) {
                    return;
                }
                // A null result returns before this point, leaving the previous rows as they were.
                mReplyLogList = data;
                // Old rows are removed before the new ones are added; an empty result shows a
                // toast.
                mList.removeAllViews();
                if (mReplyLogList.size() > 0) {
                    for (EBabyContactBookReply contactBookReply : mReplyLogList) {
                        // Each row is inflated without a parent, filled, then added, in the order
                        // the server returned.
                        View logItem = View.inflate(EBabyContactBookReplyLogActivity.this, R.layout.list_item_ebaby_contact_book_reply_log, null);
                        TextView replyMsgTv = (TextView) logItem.findViewById(R.id.contact_book_reply_msg_tv);
                        TextView replyTimeTv = (TextView) logItem.findViewById(R.id.contact_book_reply_time_tv);
                        replyMsgTv.setText(contactBookReply.replyMsg);
                        replyTimeTv.setText(sdf.format(contactBookReply.replyTime));
                        mList.addView(logItem);
                    }
                } else {
                    // By this point the old rows are already gone, so an empty result leaves the
                    // list blank under the toast.
                    showToast(R.string.no_data);
                }
            }
        });
    }
}
