/*
 * Collects a free-text comment and sends it as user feedback. The header Submit button opens a
 * confirmation; on yes it hides the button, shows a progress dialog and posts a feedback request
 * built from the signed-in user's details. The reply code is shown as a toast. A positive code
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class UserReportActivity extends BaseActivity implements View.OnClickListener {
    private View mHeader;
    private TextView mHeaderTitleTv;
    private EditText mCommentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_report);
        initView();

        // ActionBar
        setHeaderTitle(getString(R.string.title_activity_user_report));
        setHeaderRightBtnTitle(R.string.submit);
        setHeaderRightBtnOnClickListener(this);
        mHeader.setBackgroundColor(getResources().getColor(R.color.sys_setting_header_bg_color));
        mHeaderTitleTv.setTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public void initView() {
        super.initView();

        mHeader = findViewById(R.id.user_report_header);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);
        mCommentEt = (EditText) findViewById(R.id.user_report_comment_et);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.header_right_btn:
                // Trimmed once when Submit is pressed; this final copy is what the dialog callback
                // sends, even if the box is edited while the dialog is open.
                final String comment = mCommentEt.getText().toString().trim();

                showAlertDialog(new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sure_to_submit_activity_feedback))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the submit button so the request cannot be sent twice from
                                // the header.
                                hiddenHeaderRightBtn();
                                showProgressDialog(R.string.processing);
                                // 包裝要送的request
                                BodyParam.UserFeedback userFeedback = new BodyParam.UserFeedback();
                                userFeedback.userId = getUser_2().userId;
                                userFeedback.schoolId = getUser_2().schoolId;
                                // Fixed feedback type for this screen. Email and student name are
                                // sent as empty strings, and a null phone is also sent as an empty
                                // string.
                                userFeedback.type = 3;
                                userFeedback.nickname = getUser_2().nickname;
                                userFeedback.tel = getUser_2().tel == null ? "" : getUser_2().tel;
                                userFeedback.email = "";
                                userFeedback.studentName = "";
                                userFeedback.content = comment;
                                userFeedback.apiToken = getUser_2().apiToken.token;

                                // 送出訊息
                                ApiHelper.getApiService()
                                        .postUserFeedback(userFeedback)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(),
                                                true) {

                                            @Override
                                            public void onNext(RequestResult<String> result) {
                                                // Maps the server's result code to a message string
                                                // for the toast.
                                                int res = ResultCodeTable.getMsgResId(result.code);
                                                Log.d(ReplyMsgActivity.class.getSimpleName(), "PostMsgRequest response.code:" + result.code);
                                                Tool.toastMsg(UserReportActivity.this, res);

                                                // Only a positive code counts as success; with any
                                                // other code the screen stays open with the typed
                                                // text still in the box.
                                                if (result.code > 0) {
                                                    //設置result
                                                    UserReportActivity.this.setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null));
                break;
        }
    }
}
