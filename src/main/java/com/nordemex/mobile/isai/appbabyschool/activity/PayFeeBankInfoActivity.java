/*
 * Shows how to pay a bill, either by ATM transfer or at a bank counter. onCreate binds the views
 * through initView, then hands the launch intent to onNewIntent. onNewIntent copies the bank
 * details out of the extras and calls init to fill both sections. Each section is shown only when
 * its flag extra equals 1, and both show the same bill total.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

public class PayFeeBankInfoActivity extends BaseActivity {

    public static final String EXTRA_NAME_BANK_ID = "EXTRA_NAME_BANK_ID";
    public static final String EXTRA_NAME_BANK_NAME = "EXTRA_NAME_BANK_NAME";
    public static final String EXTRA_NAME_ATM_ACCOUNT = "EXTRA_NAME_ATM_ACCOUNT";
    public static final String EXTRA_NAME_BANK_ACCOUNT = "EXTRA_NAME_BANK_ACCOUNT";
    public static final String EXTRA_NAME_SCHOOL_BANK_TITLE = "EXTRA_NAME_SCHOOL_BANK_TITLE";
    public static final String EXTRA_NAME_BILL_TOTAL_MONEY = "EXTRA_NAME_BILL_TOTAL_MONEY";
    public static final String EXTRA_NAME_BANK_COUNTER_REMK = "EXTRA_NAME_BANK_COUNTER_REMK";
    public static final String EXTRA_NAME_ENABLE_BANK_ATM = "EXTRA_NAME_ENABLE_BANK_ATM";
    public static final String EXTRA_NAME_ENABLE_BANK_ACCOUNT_TITLE = "EXTRA_NAME_ENABLE_BANK_ACCOUNT_TITLE";
    /**
     * Copied from the intent extras on each onNewIntent; a string extra that was not supplied is
     * null.
     */
    private String bankId;
    private String bankName;
    private String atmAccount;
    private String bankAccount;
    private String schoolBankTitle;
    private String billTotalAmount;
    private String bankCounterRemk;
    /**
     * An int flag that was not supplied defaults to 0, which hides its section in init.
     */
    private int enableBankAtm;
    private int enableBankAccountTitle;

    private LayoutInflater mLi;
    private TextView mAtBankTitleTv;
    private TableLayout mAtBankTableTb;
    private TextView mAtBankName;
    private TextView mAtBankId;
    private TextView mAtAccount;
    private TextView mAtBillAmount;
    private TextView mBaBankTitleTv;
    private TableLayout mBaBankTableTb;
    private TextView mBaBankTitle;
    private TextView mBaAccount;
    private TextView mBaBillAmount;
    private TextView mBaCounterRemk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_fee_bank_info);
        mLi = getLayoutInflater();

        // initView has to run before onNewIntent, because init writes to the views that initView
        // binds.
        initView();
        //重載入 Intent, 傳遞相關資訊
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //接收 Intent 傳遞的相關資訊
        bankId = intent.getStringExtra(EXTRA_NAME_BANK_ID);
        bankName = intent.getStringExtra(EXTRA_NAME_BANK_NAME);
        atmAccount = intent.getStringExtra(EXTRA_NAME_ATM_ACCOUNT);
        bankAccount = intent.getStringExtra(EXTRA_NAME_BANK_ACCOUNT);
        schoolBankTitle = intent.getStringExtra(EXTRA_NAME_SCHOOL_BANK_TITLE);
        billTotalAmount = intent.getStringExtra(EXTRA_NAME_BILL_TOTAL_MONEY);
        bankCounterRemk = intent.getStringExtra(EXTRA_NAME_BANK_COUNTER_REMK);
        enableBankAtm = intent.getIntExtra(EXTRA_NAME_ENABLE_BANK_ATM, 0);
        enableBankAccountTitle = intent.getIntExtra(EXTRA_NAME_ENABLE_BANK_ACCOUNT_TITLE, 0);
        //初始化相關畫面資訊
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();

        //設置畫面 Title
        setHeaderTitle(getString(R.string.title_fragment_pay_fee_notify_record));
        // The "At" views belong to the ATM transfer section and the "Ba" views to the bank-counter
        // section.
        mAtBankTitleTv = (TextView) findViewById(R.id.pay_fee_tv_atm_bank_title);
        mAtBankTableTb = (TableLayout) findViewById(R.id.pay_fee_tb_atm_bank_table);
        mAtBankName = (TextView) findViewById(R.id.pay_fee_tv_atm_bank_name);
        mAtBankId = (TextView) findViewById(R.id.pay_fee_tv_atm_bank_id);
        mAtAccount = (TextView) findViewById(R.id.pay_fee_tv_atm_bank_account);
        mAtBillAmount = (TextView) findViewById(R.id.pay_fee_tv_atm_bill_amt);
        mBaBankTitleTv = (TextView) findViewById(R.id.pay_fee_tv_bank_info_title);
        mBaBankTableTb = (TableLayout) findViewById(R.id.pay_fee_tb_bank_info_table);
        mBaBankTitle = (TextView) findViewById(R.id.pay_fee_tv_bank_bank_title);
        mBaAccount = (TextView) findViewById(R.id.pay_fee_tv_bank_bank_account);
        mBaBillAmount = (TextView) findViewById(R.id.pay_fee_tv_bank_bill_amt);
        mBaCounterRemk = (TextView) findViewById(R.id.pay_fee_tv_bank_counter_remk);
    }

    /**
     * Fills both payment sections from the fields set in onNewIntent, so it must run after those
     * fields are read.
     */
    private void init() {
        ((Button) findViewById(R.id.header_right_btn)).setVisibility(View.INVISIBLE);

        //設置 ATM 轉帳銀行資訊
        mAtBankName.setText(bankName);
        mAtBankId.setText(bankId);
        mAtAccount.setText(atmAccount);
        // The same bill total is shown in both sections.
        mAtBillAmount.setText(billTotalAmount);
        //是否可顯示 ATM 銀行資訊
        mAtBankTitleTv.setVisibility(enableBankAtm == 1 ? View.VISIBLE : View.GONE);
        mAtBankTableTb.setVisibility(enableBankAtm == 1 ? View.VISIBLE : View.GONE);
        //設置 銀行櫃台帳戶資訊
        mBaBankTitle.setText(schoolBankTitle);
        mBaAccount.setText(bankAccount);
        mBaBillAmount.setText(billTotalAmount);
        mBaCounterRemk.setText(bankCounterRemk);
        //是否可顯示 銀行櫃台帳戶資訊
        mBaBankTitleTv.setVisibility(enableBankAccountTitle == 1 ? View.VISIBLE : View.GONE);
        mBaBankTableTb.setVisibility(enableBankAccountTitle == 1 ? View.VISIBLE : View.GONE);
    }
}
