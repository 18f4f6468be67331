/*
 * Loads one student's day detail by its id from the intent and renders it as label/value rows. The
 * reply box is prefilled with the parent's earlier reply. The three buttons do nothing until a
 * detail has loaded. After that they open the day record screen, open the reply log with the
 * detail passed along, or confirm and send the reply. A successful reply reloads the detail, so
 * the rows and the box show what the server stored.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 電子聯絡簿(家長): one day's e-contact book of a child, the teacher's notes and reply, and the
 * parent's reply to it. The full day record opens in EBabyContactBookDtlEditActivity, which shows
 * it read-only once the book has been sent.
 */
public class EBabyContactBookParentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Date only, for the date under the student's name.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Adds hours and minutes; used for the time lines under the replies.
     */
    private final SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

    /**
     * 0 when the extra is missing, and the request is still made with it.
     */
    private int mContactBookDetailId;
    private EBabyContactBookStudentDetail mContactBookDetail;

    private TextView mStudentNameTv;
    private TextView mDateTv;
    private LinearLayout mContentLl;
    private EditText mReplyEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_contact_book_parent);
        initView();
        // This screen has no header action; replies go through the on-screen button.
        hiddenHeaderRightBtn();

        findViewById(R.id.ebaby_parent_daily_record_btn).setOnClickListener(this);
        findViewById(R.id.ebaby_parent_reply_btn).setOnClickListener(this);
        findViewById(R.id.ebaby_parent_reply_log_btn).setOnClickListener(this);

        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mStudentNameTv = (TextView) findViewById(R.id.ebaby_parent_student_name_tv);
        mDateTv = (TextView) findViewById(R.id.ebaby_parent_date_tv);
        mContentLl = (LinearLayout) findViewById(R.id.ebaby_parent_content_ll);
        mReplyEt = (EditText) findViewById(R.id.ebaby_parent_reply_et);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mContactBookDetailId = intent.getIntExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL_ID", 0);
        // Each delivered intent reloads from the server instead of reusing the detail already
        // held.
        refreshDetail();
    }

    private void refreshDetail() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getBabyContactBookStudentDetail(getUser_2().userId, getUser_2().schoolId, mContactBookDetailId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBookStudentDetail>(getApplicationContext(), true) {
                    @Override
                    public void onNext(EBabyContactBookStudentDetail detail) {
                        // A null body keeps the earlier detail and rows.
                        if (detail == null) {
                            return;
                        }
                        mContactBookDetail = detail;
                        refreshUI();
                    }
                });
    }

    /**
     * Called only after a non-null detail has been stored, so the fields below can be read
     * directly.
     */
    private void refreshUI() {
        setHeaderTitle(mContactBookDetail.schoolCourse_nm);
        mStudentNameTv.setText(mContactBookDetail.student_nm);
        mDateTv.setText(mContactBookDetail.issueDate == null ? "" : sdf.format(mContactBookDetail.issueDate));

        mContentLl.removeAllViews();
        addRow(R.string.contact_book_class_note, mContactBookDetail.commonNote);
        addRow(R.string.contact_book_teacher_note, mContactBookDetail.teacherNote);
        // Items to bring are joined one per line into a single row, which is added only when the
        // list has entries.
        if (mContactBookDetail.bringRemkList != null && mContactBookDetail.bringRemkList.size() > 0) {
            addRow(R.string.ebaby_contact_book_bring_items, TextUtils.join("\n", mContactBookDetail.bringRemkList));
        }
        // Each reply gets its time on a second line when one is known; an empty reply adds no row.
        addRow(R.string.contact_book_parent_note, withTime(mContactBookDetail.parentReplyMsg, mContactBookDetail.parentReplyTime));
        addRow(R.string.contact_book_teacher_reply, withTime(mContactBookDetail.teacherReplyMsg, mContactBookDetail.teacherReplyTime));

        // After a reply succeeds and the detail reloads, this replaces the box text with the
        // stored reply.
        mReplyEt.setText(mContactBookDetail.parentReplyMsg);
    }

    private String withTime(String msg, Date time) {
        // Example: "OK" with a valid time gives "OK" plus a newline and the formatted time. A null
        // time, or one at 0 or before, gives "OK" alone. An empty message is returned as is, so
        // addRow skips it.
        if (TextUtils.isEmpty(msg) || time == null || time.getTime() <= 0) {
            return msg;
        }
        return msg + "\n" + sdfTime.format(time);
    }

    /**
     * Label above value; an empty value adds nothing.
     */
    private void addRow(int labelResId, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TextView labelTv = new TextView(this);
        labelTv.setText(labelResId);
        labelTv.setTypeface(Typeface.DEFAULT_BOLD);
        labelTv.setPadding(0, Tool.transDP2PX(this, 8), 0, 0);
        mContentLl.addView(labelTv);
        TextView valueTv = new TextView(this);
        valueTv.setText(value);
        mContentLl.addView(valueTv);
    }

    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);
        // Until the detail loads, all three buttons are ignored because each one needs its ids.
        if (mContactBookDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ebaby_parent_daily_record_btn: {
                Intent intent = new Intent(this, EBabyContactBookDtlEditActivity.class);
                intent.putExtra(EBabyContactBookDtlEditActivity.EXTRA_NAME_FROM_PUSH, true);
                // The day record screen is opened by the detail id, not by passing the object.
                intent.putExtra(EBabyContactBookDtlEditActivity.EXTRA_NAME_CONTACT_BOOK_DETAIL_ID, mContactBookDetail.contactDetail_id);
                startActivity(intent);
                break;
            }
            case R.id.ebaby_parent_reply_log_btn: {
                Intent intent = new Intent(this, EBabyContactBookReplyLogActivity.class);
                // The whole loaded detail object goes in the extra, so the log screen needs no
                // fetch of its own.
                intent.putExtra(EBabyContactBookReplyLogActivity.EXTRA_NAME_CONTACT_BOOK_DETAIL, mContactBookDetail);
                startActivity(intent);
                break;
            }
            case R.id.ebaby_parent_reply_btn:
                showAlertDialog(new AlertDialog.Builder(this)
                        .setMessage(R.string.sure_to_reply_contact_book)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reply is sent only after the user confirms.
                                replyContactBook();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null));
                break;
        }
    }

    private void replyContactBook() {
        BodyParam.EBabyContactBookReply body = new BodyParam.EBabyContactBookReply();
        body.contactId = mContactBookDetail.contact_id;
        body.contactDetailId = mContactBookDetail.contactDetail_id;
        body.userId = (int) getUser_2().userId;
        body.schoolId = getUser_2().schoolId;
        body.replyMsg = mReplyEt.getText().toString();
        // This reply is text only, so the upload flag is off and the file name list is empty.
        body.isUploadFile = false;
        body.qiniuFileNameList = new ArrayList<>();
        body.apiToken = getUser_2().apiToken.token;

        showProgressDialog(R.string.processing);
        ApiHelper.getApiService().addBabyContactBookReply(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        // A null body gives no toast and no reload.
                        if (result == null) {
                            return;
                        }
                        if (result.code > 0) {
                            Tool.toastMsg(getApplicationContext(), R.string.reply_done_activity_reply_msg);
                            // Reloading shows the reply and its time as the server stored them.
                            refreshDetail();
                        } else {
                            // On failure the server's message is shown and the typed text stays in
                            // the box.
                            Tool.toastMsg(getApplicationContext(), result.message);
                        }
                    }
                });
    }
}
