/*
 * Builds one text block from the remarks on the unpaid fee lines of a bill. It requests the fee
 * notify list for the bill id from the intent, then walks the unpaid students of the first entry
 * and their fee lines. Each student's name is written, followed by the fee names and their remarks
 * that are not empty, all into a single TextView.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotifyBase;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Remarks of the unpaid fee lines of one bill (EXTRA_NAME_BILL_MSTR_ID), by student.
 */
public class PayFeeRemarkActivity extends BaseActivity {

    private TextView mRemarkTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee_remark);
        initView();
        setHeaderTitle(getString(R.string.title_fragment_pay_fee_notify_record));
        hiddenHeaderRightBtn();

        // 0 when the extra is missing. The request then carries 0 as the bill id, the same value
        // PayFeeRecordActivity sends.
        long billMstrId = getIntent().getLongExtra("EXTRA_NAME_BILL_MSTR_ID", 0);
        ApiHelper.getApiService().getPayFeeNotifyList(getUser_2().userId, getUser_2().schoolId, billMstrId, 0, 0,
                getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PayFeeNotify>>(this, true) {
                    @Override
                    public void onNext(List<PayFeeNotify> payFeeNotifyList) {
                        // With no response, no entries or no unpaid students, a toast is shown and
                        // the text keeps its layout default.
                        if (payFeeNotifyList == null || payFeeNotifyList.size() == 0
                                || payFeeNotifyList.get(0).unPayStudentList == null) {
                            Tool.toastMsg(PayFeeRemarkActivity.this, R.string.pay_fee_msg_no_notify_data);
                            return;
                        }
                        // Only lines with a remark are listed, under their student's name.
                        StringBuilder remarkBuilder = new StringBuilder();
                        for (PayFeeNotifyBase.BillStudentList student : payFeeNotifyList.get(0).unPayStudentList) {
                            // Students without fee lines add nothing.
                            if (student.detail == null) {
                                continue;
                            }
                            StringBuilder studentBuilder = new StringBuilder();
                            for (PayFeeNotifyBase.PayFeeBillDetail detail : student.detail) {
                                // Lines with a null or empty remark are skipped.
                                if (detail.remk != null && detail.remk.length() > 0) {
                                    studentBuilder.append(detail.code_fee_name).append("\n")
                                            .append(getString(R.string.paa_fee_tv_remark)).append(detail.remk).append("\n");
                                }
                            }
                            // A student is written only if at least one line had a remark. For a
                            // student with two fee lines where only the second has one, the block
                            // is the name, that fee's name, the remark label with the remark, and
                            // a blank line before the next student.
                            if (studentBuilder.length() > 0) {
                                remarkBuilder.append(student.student_name).append("\n").append(studentBuilder).append("\n");
                            }
                        }
                        // If no remark is found anywhere, the text becomes empty.
                        mRemarkTv.setText(remarkBuilder.toString());
                    }
                });
    }

    @Override
    public void initView() {
        super.initView();
        mRemarkTv = (TextView) findViewById(R.id.pay_fee_remark_tv);
    }
}
