/*
 * Shows the school's bank account for an ATM transfer and lets a parent report a transfer they
 * have made. onCreate reads the user's ids and token and then passes the launching intent to
 * onNewIntent, which stores the bill extras and calls loadData. loadData fetches the account on a
 * background thread, fills the views on the main thread and keeps the result in mAtmBankAcc.
 * onClick copies the account number, keeps the chosen remittance date in mCalendar, and on submit
 * checks the input before posting the transfer report, which needs mAtmBankAcc to be loaded first.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentBillCheckTransfer;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillAtmBankAcc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsAtmBankAccPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; a caller puts values under these names and onNewIntent reads them back
     * under the same names.
     */
    public static final String EXTRA_NAME_SIMS_BILL_BILL_NO = "EXTRA_NAME_SIMS_BILL_BILL_NO";
    public static final String EXTRA_NAME_SIMS_BILL_STUDENT_NO = "EXTRA_NAME_SIMS_BILL_STUDENT_NO";
    public static final String EXTRA_NAME_SIMS_BILL_BILL_NO_LIST = "EXTRA_NAME_SIMS_BILL_BILL_NO_LIST";
    public static final String EXTRA_NAME_SIMS_BILL_AMOUNT = "EXTRA_NAME_SIMS_BILL_AMOUNT";

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private String mBillNo;
    private String mStudNo;
    /**
     * Taken from the intent rather than from the server response, and 0 when the extra is absent.
     */
    private int mTotalAmt;
    private List<String> mBillNoList;

    private TextView mTotalAmtTv;
    private TextView mBankNameTv;
    private TextView mBankCodeTv;
    private TextView mBranchNameTv;
    private TextView mAccHeaderTv;
    private TextView mAccNumberTv;
    private Button mCopyBtn;
    private EditText mRemitAmtEt;
    private LinearLayout mPickRemitDateLl;
    private TextView mRemitDateTv;
    private EditText mLastFiveDigitsEt;
    private Button mSubmitBtn;
    private LinearLayout mNoteLl;

    /**
     * Null until the first successful load; submission reads the bank code and account number from
     * it.
     */
    private SimsBillAtmBankAcc mAtmBankAcc;

    /**
     * Holds the remittance date: the picker opens on it and updates it, the label is formatted
     * from it, and submission sends it.
     */
    private Calendar mCalendar;
    /**
     * Display-only format that includes the weekday, formatted with the default locale; submission
     * uses a separate compact format.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd(EEE)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sims_atm_bank_acc_pay);
        initView();
        setHeaderTitle(getString(R.string.title_fragment_school_sims_bill));
        hiddenHeaderRightBtn();
        // Must come after initView, which is where the header views are expected to be bound.
        mHeaderLeftBtn.setBackgroundResource(R.drawable.sims_bill_header_left_btn_back_bg);

        // Read once here and reused for every request this screen makes.
        mUserId = getUser_2().userId;
        mSchoolId = getUser_2().schoolId;
        mApiToken = getUser_2().apiToken.token;

        // Starts at the current time, so the picker first opens on today's date.
        mCalendar = Calendar.getInstance();

        mCopyBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mPickRemitDateLl.setOnClickListener(this);

        // Routing the launching intent through onNewIntent makes the first launch and any
        // re-delivered intent follow the same path to extract extras and load data.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mBillNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_BILL_NO);
        mStudNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_STUDENT_NO);
        // Can be null if the caller did not put the list; it is sent as is on submit.
        mBillNoList = intent.getStringArrayListExtra(EXTRA_NAME_SIMS_BILL_BILL_NO_LIST);
        mTotalAmt = intent.getIntExtra(EXTRA_NAME_SIMS_BILL_AMOUNT, 0);
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        mTotalAmtTv = (TextView) findViewById(R.id.total_amount_tv);
        mBankNameTv = (TextView) findViewById(R.id.bank_name_tv);
        mBankCodeTv = (TextView) findViewById(R.id.bank_code_tv);
        mBranchNameTv = (TextView) findViewById(R.id.branch_name_tv);
        mAccHeaderTv = (TextView) findViewById(R.id.account_header_tv);
        mAccNumberTv = (TextView) findViewById(R.id.account_number_tv);
        mCopyBtn = (Button) findViewById(R.id.copy_account_btn);
        mRemitAmtEt = (EditText) findViewById(R.id.remit_amount_et);
        mPickRemitDateLl = (LinearLayout) findViewById(R.id.pick_bill_remit_ll);
        mRemitDateTv = (TextView) findViewById(R.id.remit_date_tv);
        mLastFiveDigitsEt = (EditText) findViewById(R.id.account_last_five_digits);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mNoteLl = (LinearLayout) findViewById(R.id.remind_note_list);
    }

    private void loadData() {
        showProgressDialog(R.string.loading);
        // The request runs on the io scheduler and its result arrives on the main thread, so the
        // callback can update views directly.
        ApiHelper.getApiService()
                .getSimsBillAtmTransfer(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsBillAtmBankAcc>>(
                        getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<SimsBillAtmBankAcc> result) {
                        // A null result is dropped without a message, leaving the views unchanged.
                        if (result == null) {
                            return;
                        }
                        if (result.success) {
                            mAtmBankAcc = result.content;
                            List<String> note_list = mAtmBankAcc.note_list;
                            // Formats the amount passed in through the intent with
                            // Tool.formatMoney, then renders the resource's HTML.
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.sims_bill_pay_amount_html_format, Tool.formatMoney(mTotalAmt))));
                            mBankNameTv.setText(mAtmBankAcc.bank_name);
                            mBankCodeTv.setText(mAtmBankAcc.bank_code);
                            mBranchNameTv.setText(mAtmBankAcc.branch_name);
                            mAccHeaderTv.setText(mAtmBankAcc.account_title);
                            mAccNumberTv.setText(mAtmBankAcc.account_no);

                            // With no notes, the reminder view and the old note rows are left as
                            // they are.
                            if (note_list != null && note_list.size() > 0) {
                                findViewById(R.id.sims_bill_remind_view).setVisibility(View.VISIBLE);
                                // Clears earlier rows so that a reload does not add the notes a
                                // second time.
                                mNoteLl.removeAllViews();
                                for (int i = 0; i < note_list.size(); i++) {
                                    String note = note_list.get(i);
                                    // This runs for each note, so the last note decides
                                    // visibility: if it is empty, the reminder view is hidden even
                                    // when earlier notes have text.
                                    findViewById(R.id.sims_bill_remind_view).setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
                                    TextView tv = new TextView(getApplicationContext());
                                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // Padding is in pixels, while setTextSize(float) below is in
                                    // scaled pixels (sp).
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_account_btn: {
                // Copies whatever the label currently shows, which is the layout's initial text if
                // the account has not loaded.
                String accountNo = mAccNumberTv.getText().toString();
                Tool.copyTextToClipboard(getApplicationContext(), accountNo,
                        getString(R.string.sims_bill_account_copied_success));
            }
            break;
            case R.id.pick_bill_remit_ll: {
                // The dialog opens on mCalendar's fields, so reopening it shows the last date
                // picked.
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mCalendar.set(Calendar.YEAR, year);
                        // monthOfYear is 0-based, matching Calendar.MONTH, so it is stored without
                        // adjustment.
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Only year, month and day change; the time of day stays as it was when
                        // mCalendar was created.
                        mRemitDateTv.setText(mSdf.format(mCalendar.getTime()));
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
            break;
            case R.id.submit_btn: {
                String remitAmount = mRemitAmtEt.getText().toString().trim();
                String remitDate = mRemitDateTv.getText().toString().trim();
                String lastFiveDigits = mLastFiveDigitsEt.getText().toString().trim();
                // The date label counts as filled only once it has text, which normally happens
                // after a date is picked.
                if (TextUtils.isEmpty(remitAmount) || TextUtils.isEmpty(remitDate) ||
                        TextUtils.isEmpty(lastFiveDigits)) {
                    Tool.toastMsg(getApplicationContext(), R.string.please_input_remit_information);
                    return;
                }

                // Only a minimum length is checked: "1234" is rejected, while "12345" and "123456"
                // both pass.
                if (lastFiveDigits.length() < 5) {
                    Tool.toastMsg(getApplicationContext(), R.string.please_input_last_account_digits);
                    return;
                }

                // Submission needs the school's account; if it has not loaded, load it again.
                if (mAtmBankAcc == null) {
                    loadData();
                    return;
                }

                int transferAmt;
                try {
                    // The text is already trimmed; input such as "1,000" or "12.5" throws and is
                    // answered with the same prompt.
                    transferAmt = Integer.parseInt(remitAmount);
                } catch (NumberFormatException e) {
                    Tool.toastMsg(getApplicationContext(), R.string.please_input_remit_information);
                    return;
                }

                showProgressDialog(R.string.loading);

                BodyParam.SimsBillAtmBankAcc bodyParam = new BodyParam.SimsBillAtmBankAcc();
                bodyParam.userId = mUserId;
                bodyParam.schoolId = mSchoolId;
                // Relies on the account having loaded, which is checked above.
                bodyParam.school_bank_code = mAtmBankAcc.bank_code;
                bodyParam.school_bank_account = mAtmBankAcc.account_no;
                // Parsed above; non-numeric input or values beyond int range are rejected there.
                bodyParam.transfer_amt = transferAmt;
                // Sends the picked date as yyyyMMdd: a pick of month index 2, day 5 becomes the
                // year followed by "0305".
                bodyParam.transfer_date = new SimpleDateFormat("yyyyMMdd").format(mCalendar.getTime());
                bodyParam.transfer_account = lastFiveDigits;
                bodyParam.billNoList = mBillNoList;
                bodyParam.apiToken = mApiToken;
                ApiHelper.getApiService()
                        .postParentBillCheckTransfer(bodyParam)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<ParentBillCheckTransfer>>(
                                getApplicationContext(), true) {

                            @Override
                            public void onNext(RequestResult<ParentBillCheckTransfer> result) {
                                if (result == null) {
                                    return;
                                }
                                if (result.success) {
                                    Tool.toastMsg(getApplicationContext(), R.string.code_success);
                                    // Closes the screen only on success; on failure the form stays
                                    // filled in so the parent can try again.
                                    finish();
                                } else {
                                    Tool.toastMsg(getApplicationContext(), result.message);
                                }
                            }
                        });
            }
            break;
        }
    }
}
