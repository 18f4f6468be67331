/*
 * Collects software feedback: nickname, phone, email, student name and comment. Nickname and phone
 * are prefilled from the current user. The header's submit button, routed to onClick by its id,
 * validates the fields, asks for confirmation, then posts a UserFeedback built from the trimmed
 * values and the user's ids and token. A positive result code sets RESULT_OK and closes the
 * screen; every response shows the message mapped from its code.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 软件反馈界面。
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private View mHeader;
    private TextView mHeaderTitleTv;

    private EditText mUserNameEt;
    private EditText mMobileEt;
    private EditText mEmailEt;
    private EditText mStudentEt;
    private EditText mCommentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        setHeaderTitle(getString(R.string.title_activity_feedback));
        setHeaderRightBtnTitle(R.string.submit);
        setHeaderRightBtnOnClickListener(this);

        // Recolors the shared header, so it needs mHeader and mHeaderTitleTv from initView()
        // first.
        mHeader.setBackgroundColor(getResources().getColor(R.color.sys_setting_header_bg_color));
        mHeaderTitleTv.setTextColor(getResources().getColor(android.R.color.white));

        final String nickName = getUser_2().nickname;
        final String tel = getUser_2().tel;
        // Focus goes to the first profile field the user lacks, nickname and then phone; if both
        // are set, it goes to email.
        if (TextUtils.isEmpty(nickName)) {
            mUserNameEt.requestFocus();
        } else if (TextUtils.isEmpty(tel)) {
            mMobileEt.requestFocus();
        } else {
            mEmailEt.requestFocus();
        }
        mUserNameEt.setText(getUser_2().nickname);
        mMobileEt.setText(getUser_2().tel);
    }

    @Override
    public void initView() {
        super.initView();

        mHeader = findViewById(R.id.feedback_header);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);

        mUserNameEt = (EditText) findViewById(R.id.feedback_user_name_et);
        mMobileEt = (EditText) findViewById(R.id.feedback_mobile_et);
        mEmailEt = (EditText) findViewById(R.id.feedback_email_et);
        mStudentEt = (EditText) findViewById(R.id.feedback_student_et);
        mCommentEt = (EditText) findViewById(R.id.feedback_comment_et);
    }

    @Override
    public void onClick(View v) {
        // 提交。
        if (v.getId() == R.id.header_right_btn) {
            // 检查信息的正确性。

            final String nickname = mUserNameEt.getText().toString().trim();
            final String mobileNo = mMobileEt.getText().toString().trim();
            final String email = mEmailEt.getText().toString().trim();
            final String student = mStudentEt.getText().toString().trim();
            final String comment = mCommentEt.getText().toString().trim();

            Tool.validatePhoneNo(mobileNo);
            Tool.validateEMail(email);

            // The first failing check shows its toast and stops. Nickname and comment are
            // required; phone and email are optional but must pass validation when given; student
            // name is not checked.
            if (TextUtils.isEmpty(nickname)) {
                Tool.toastMsg(this, R.string.nickname_required_activity_feedback);
                return;
            } else if (!TextUtils.isEmpty(mobileNo) && !Tool.validatePhoneNo(mobileNo)) {
                Tool.toastMsg(this, R.string.phone_no_required_activity_feedback);
                return;
            } else if (!TextUtils.isEmpty(email) && !Tool.validateEMail(email)) {
                Tool.toastMsg(this, R.string.email_required_activity_feedback);
                return;
            } else if (TextUtils.isEmpty(comment)) {
                Tool.toastMsg(this, R.string.comment_required_activity_feedback);
                return;
            }

            // 确认。
            showAlertDialog(new AlertDialog.Builder(FeedbackActivity.this)
                    .setMessage(getString(R.string.sure_to_submit_activity_feedback))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hiding the submit button stops a second submission while this
                            // request is running.
                            hiddenHeaderRightBtn();
                            showProgressDialog(R.string.processing);
                            BodyParam.UserFeedback userFeedback = new BodyParam.UserFeedback();
                            userFeedback.userId = getUser_2().userId;
                            userFeedback.schoolId = getUser_2().schoolId;
                            userFeedback.type = 2;
                            userFeedback.nickname = nickname;
                            userFeedback.tel = mobileNo;
                            userFeedback.email = email;
                            userFeedback.studentName = student;
                            userFeedback.content = comment;
                            userFeedback.apiToken = getUser_2().apiToken.token;

                            ApiHelper.getApiService().postUserFeedback(userFeedback)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                @Override
                                public void onNext(RequestResult<String> response) {
                                    // The code is mapped to a message resource and shown for every
                                    // response; only a positive code counts as success.
                                    int resultMsgResId = ResultCodeTable.getMsgResId(response.code);
                                    Log.d(ReplyMsgActivity.class.getSimpleName(), "PostMsgRequest response.code:" + response.code);
                                    Tool.toastMsg(FeedbackActivity.this, resultMsgResId);

                                    if (response.code > 0) {
                                        // Tells the calling activity that the feedback was
                                        // accepted.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, null));
        }
    }
}
