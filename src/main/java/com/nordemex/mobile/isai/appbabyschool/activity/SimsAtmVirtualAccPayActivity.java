/*
 * Shows the virtual account number and amount for paying one bill at an ATM, and lets the user
 * copy the account number. onCreate reads the user's ids and token, wires the copy button and
 * passes the launching intent to onNewIntent. onNewIntent reads the bill number and student number
 * and calls loadData. loadData fetches the account and amount for that bill on a background thread
 * and fills the views on the main thread.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillAtmVirtualAcc;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsAtmVirtualAccPayActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_NAME_SIMS_BILL_BILL_NO = "EXTRA_NAME_SIMS_BILL_BILL_NO";
    public static final String EXTRA_NAME_SIMS_BILL_STUDENT_NO = "EXTRA_NAME_SIMS_BILL_STUDENT_NO";

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private String mBillNo;
    private String mStudNo;

    private TextView mTotalAmtTv;
    private TextView mBankCodeTv;
    private TextView mVirtualAccTv;
    private Button mCopyBtn;
    private LinearLayout mNoteLl;

    /**
     * Null until a successful load; the views are filled from it.
     */
    private SimsBillAtmVirtualAcc mSimsBillAtm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm_virtual_acc_pay);
        initView();
        setHeaderTitle(getString(R.string.title_fragment_school_sims_bill));
        mHeaderLeftBtn.setBackgroundResource(R.drawable.sims_bill_header_left_btn_back_bg);
        hiddenHeaderRightBtn();

        mUserId = getUser_2().userId;
        mSchoolId = getUser_2().schoolId;
        // Read once here and reused for each load.
        mApiToken = getUser_2().apiToken.token;

        mCopyBtn.setOnClickListener(this);

        // Sends the first intent through the same path as any intent re-delivered later, so each
        // delivery loads again for its bill.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mBillNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_BILL_NO);
        mStudNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_STUDENT_NO);
        // Sends both extras as they are, including null values if the caller left them out.
        loadData();
    }

    private void loadData() {
        showProgressDialog(R.string.loading);
        // Unlike the bank-account screen, this request is specific to one bill, so the server
        // supplies the amount.
        ApiHelper.getApiService()
                .getSimsBillAtm(mUserId, mSchoolId, mBillNo, mStudNo, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsBillAtmVirtualAcc>>(
                        getApplicationContext(), true) {

                    @Override
                    public void onNext(RequestResult<SimsBillAtmVirtualAcc> result) {
                        // A null result is ignored and the views keep their previous content.
                        if (result == null) {
                            return;
                        }
                        if (result.success) {
                            mSimsBillAtm = result.content;
                            List<String> note_list = result.content.note_list;
                            // The amount shown comes from the server's pay_amt, formatted with
                            // Tool.formatMoney and shown as HTML.
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.sims_bill_pay_amount_html_format, Tool.formatMoney(mSimsBillAtm.pay_amt))));
                            mBankCodeTv.setText(mSimsBillAtm.bank_code);
                            mVirtualAccTv.setText(mSimsBillAtm.virtual_account);

                            // If the list is missing or empty, nothing here changes the reminder
                            // view's visibility.
                            if (note_list != null && note_list.size() > 0) {
                                // Clears earlier rows so that a reload does not add the notes a
                                // second time.
                                mNoteLl.removeAllViews();
                                for (int i = 0; i < note_list.size(); i++) {
                                    String note = note_list.get(i);
                                    // This runs for each note, so the last note's emptiness
                                    // decides whether the reminder view shows.
                                    findViewById(R.id.sims_bill_remind_view).setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
                                    TextView tv = new TextView(getApplicationContext());
                                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // Padding is in pixels and the text size is in sp.
                                    tv.setPadding(15, 3, 15, 3);
                                    tv.setTextColor(Color.BLACK);
                                    tv.setTextSize(18);
                                    tv.setText(note);
                                    mNoteLl.addView(tv);
                                }
                            }

                        } else {
                            Tool.toastMsg(getApplicationContext(), result.message);
                        }
                    }
                });
    }

    @Override
    public void initView() {
        super.initView();
        mTotalAmtTv = (TextView) findViewById(R.id.total_amount_tv);
        mBankCodeTv = (TextView) findViewById(R.id.bank_code_tv);
        mVirtualAccTv = (TextView) findViewById(R.id.virtual_account_tv);
        mCopyBtn = (Button) findViewById(R.id.copy_account_btn);
        mNoteLl = (LinearLayout) findViewById(R.id.remind_note_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_account_btn: {
                // Copies the displayed text, so before a load it copies whatever the layout shows
                // first.
                String virtualAccount = mVirtualAccTv.getText().toString();
                Tool.copyTextToClipboard(getApplicationContext(), virtualAccount,
                        getString(R.string.sims_bill_account_copied_success));
            }
            break;
        }
    }
}
