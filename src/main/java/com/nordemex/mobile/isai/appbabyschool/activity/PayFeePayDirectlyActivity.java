/*
 * Menu of payment methods for one fee notice. onCreate finds the views and reads the extras
 * through onNewIntent, whose init sets the total and due-date text and the click listeners.
 * onCreate then decides which buttons are visible. Visibility is set only in onCreate, so a later
 * intent updates the text but not the buttons. Each button forwards part of the stored extras:
 * bank details to PayFeeBankInfoActivity, market barcodes to PayFeeBarcodeActivity as type 2, the
 * notice's seven_barcode values to a preview dialog, and the bank remark to the intro screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewBarcodeDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotifyBase;

import java.util.ArrayList;
import java.util.Arrays;

public class PayFeePayDirectlyActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NAME_PAY_FEE_NOTIFY = "EXTRA_NAME_PAY_FEE_NOTIFY";
    public static final String EXTRA_NAME_ATM_ACCOUNT = "EXTRA_NAME_ATM_ACCOUNT";
    public static final String EXTRA_NAME_MARKET_LIST = "EXTRA_NAME_MARKET_LIST";
    public static final String EXTRA_NAME_BILL_TOTAL_MONEY = "EXTRA_NAME_BILL_TOTAL_MONEY";
    public static final String EXTRA_NAME_BILL_DUE_DATE = "EXTRA_NAME_BILL_DUE_DATE";

    public static final String EXTRA_NAME_BANK_ID = "EXTRA_NAME_BANK_ID";
    public static final String EXTRA_NAME_BANK_NAME = "EXTRA_NAME_BANK_NAME";
    public static final String EXTRA_NAME_BANK_ACCOUNT = "EXTRA_NAME_BANK_ACCOUNT";
    public static final String EXTRA_NAME_SCHOOL_BANK_TITLE = "EXTRA_NAME_SCHOOL_BANK_TITLE";
    public static final String EXTRA_NAME_BANK_REMK = "EXTRA_NAME_BANK_REMK";
    public static final String EXTRA_NAME_BANK_COUNTER_REMK = "EXTRA_NAME_BANK_COUNTER_REMK";

    public static final String EXTRA_NAME_ENABLE_BANK_ATM = "EXTRA_NAME_ENABLE_BANK_ATM";
    public static final String EXTRA_NAME_ENABLE_BANK_ACCOUNT_TITLE = "EXTRA_NAME_ENABLE_BANK_ACCOUNT_TITLE";
    public static final String EXTRA_NAME_ENABLE_BANK = "EXTRA_NAME_ENABLE_BANK";
    public static final String EXTRA_NAME_ENABLE_MARKET = "EXTRA_NAME_ENABLE_MARKET";

    private PayFeeNotify mPayFeeNotify;
    /**
     * Typed copy of the market-list extra, passed unchanged to the barcode screen.
     */
    private PayFeeNotifyBase.MarketBarCode[] arrMarketBarCode;

    private String totalMoney;
    private String dueDate;
    private String bankId;
    private String bankName;
    private String bankAccount;
    private String schoolBankTitle;
    private String bankRmk;
    private String bankCounterRemk;
    private String atmAcnt;

    /**
     * Payment-method flags where 1 means enabled; if the extras are missing, ATM and account title
     * default to off and bank and market default to on.
     */
    private int enableBankAtm;
    private int enableBankAccountTitle;
    private int enableBank;
    private int enableMarket;

    private LayoutInflater mLi;

    private TextView mBillTotalMoneyTv;
    private TextView mBillDueDateTv;
    private Button mBankBtn;
    private Button mMarketBtn;
    private Button mSevenMarketBtn;
    private Button mPayFeeIntroBtn;

    /**
     * At most one preview dialog is kept; a showing one is dismissed before a new one is created.
     */
    private Dialog mPreviewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee_pay_directly);
        mLi = getLayoutInflater();
        initView();
        onNewIntent(getIntent());

        // The bank button shows when enableBank is 1 and at least one of ATM or account title is
        // 1. For example, bank 1, ATM 0, title 1 gives visible; bank 1, ATM 0, title 0 gives gone.
        // The single & evaluates both sides but yields the same result as &&.
        if (((enableBank==1)&(!(enableBankAtm!=1&&enableBankAccountTitle!=1)))) {
            mBankBtn.setVisibility(View.VISIBLE);
        }else {
            mBankBtn.setVisibility(View.GONE);
        }
        // Both market buttons share the one flag.
        if (enableMarket==1) {
            mMarketBtn.setVisibility(View.VISIBLE);
            mSevenMarketBtn.setVisibility(View.VISIBLE);
        }else {
            mMarketBtn.setVisibility(View.GONE);
            mSevenMarketBtn.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The notice object is used only by the seven-market button, which reads its
        // marketAppList.
        mPayFeeNotify = (PayFeeNotify) intent.getSerializableExtra(EXTRA_NAME_PAY_FEE_NOTIFY);
        atmAcnt = intent.getStringExtra(EXTRA_NAME_ATM_ACCOUNT);
        totalMoney = intent.getStringExtra(EXTRA_NAME_BILL_TOTAL_MONEY);
        dueDate = intent.getStringExtra(EXTRA_NAME_BILL_DUE_DATE);
        bankId = intent.getStringExtra(EXTRA_NAME_BANK_ID);
        bankName = intent.getStringExtra(EXTRA_NAME_BANK_NAME);
        bankAccount = intent.getStringExtra(EXTRA_NAME_BANK_ACCOUNT);
        schoolBankTitle = intent.getStringExtra(EXTRA_NAME_SCHOOL_BANK_TITLE);
        bankRmk = intent.getStringExtra(EXTRA_NAME_BANK_REMK);

        Object[] arr = (Object[]) intent.getSerializableExtra(EXTRA_NAME_MARKET_LIST);
        // After serialization the extra arrives as Object[], and copyOf with the target class
        // rebuilds a MarketBarCode array.
        arrMarketBarCode = Arrays.copyOf(arr, arr.length, PayFeeNotifyBase.MarketBarCode[].class);

        enableBankAtm = intent.getIntExtra(EXTRA_NAME_ENABLE_BANK_ATM, 0);
        enableBankAccountTitle = intent.getIntExtra(EXTRA_NAME_ENABLE_BANK_ACCOUNT_TITLE, 0);
        enableBank = intent.getIntExtra(EXTRA_NAME_ENABLE_BANK, 1);
        enableMarket = intent.getIntExtra(EXTRA_NAME_ENABLE_MARKET, 1);
        bankCounterRemk = intent.getStringExtra(EXTRA_NAME_BANK_COUNTER_REMK);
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
        setHeaderTitle(getString(R.string.title_fragment_pay_fee_notify_record));

        mBillTotalMoneyTv = (TextView) findViewById(R.id.bill_total_money_tv);
        mBillDueDateTv = (TextView) findViewById(R.id.bill_due_date_tv);
        mBankBtn = (Button) findViewById(R.id.pay_fee_pay_direct_bank_barcode_btn);
        mMarketBtn = (Button) findViewById(R.id.pay_fee_pay_direct_market_barcode_btn);
        mSevenMarketBtn = (Button) findViewById(R.id.pay_fee_pay_direct_seven_market_barcode_btn);
        mPayFeeIntroBtn = (Button) findViewById(R.id.pay_fee_intro_btn);


    }

    private void init() {

        ((Button) findViewById(R.id.header_right_btn)).setVisibility(View.INVISIBLE);
        // The total fills a format argument in the string resource, while the due date is appended
        // to its label.
        mBillTotalMoneyTv.setText(getString(R.string.pay_fee_tv_bill_total_money2, totalMoney));
        mBillDueDateTv.setText(getString(R.string.pay_fee_tv_bill_date) + dueDate);

        mBankBtn.setOnClickListener(this);
        mMarketBtn.setOnClickListener(this);
        mSevenMarketBtn.setOnClickListener(this);
        mPayFeeIntroBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent variable is shared by the cases that start another screen.
        Intent intent = null;
        switch(v.getId()) {
            case R.id.pay_fee_pay_direct_bank_barcode_btn:
                // Forwards the bank fields and both sub-flags under this class's key names, so the
                // bank screen reads them with the same constants.
                intent = new Intent(this, PayFeeBankInfoActivity.class);
                intent.putExtra(EXTRA_NAME_BANK_ID, bankId);
                intent.putExtra(EXTRA_NAME_BANK_NAME, bankName);
                intent.putExtra(EXTRA_NAME_BANK_ACCOUNT, bankAccount);
                intent.putExtra(EXTRA_NAME_SCHOOL_BANK_TITLE, schoolBankTitle);
                intent.putExtra(EXTRA_NAME_BILL_TOTAL_MONEY, totalMoney);
                intent.putExtra(EXTRA_NAME_ATM_ACCOUNT, atmAcnt);
                intent.putExtra(EXTRA_NAME_BANK_COUNTER_REMK, bankCounterRemk);

                intent.putExtra(EXTRA_NAME_ENABLE_BANK_ATM, enableBankAtm);
                intent.putExtra(EXTRA_NAME_ENABLE_BANK_ACCOUNT_TITLE, enableBankAccountTitle);
                startActivity(intent);
                break;
            case R.id.pay_fee_pay_direct_market_barcode_btn:
                intent = new Intent(this, PayFeeBarcodeActivity.class);
                // Type 2 selects the market page layout. This class's list key has the same string
                // value as PayFeeBarcodeActivity.EXTRA_NAME_MARKET_LIST, so the barcode screen
                // finds the array.
                intent.putExtra(PayFeeBarcodeActivity.EXTRA_NAME_BARCODE_TYPE,2);
                intent.putExtra(EXTRA_NAME_MARKET_LIST, arrMarketBarCode);
                startActivity(intent);
                break;
            case R.id.pay_fee_pay_direct_seven_market_barcode_btn:
                // Without market entries on the notice, the tap does nothing.
                if (mPayFeeNotify.marketAppList == null || mPayFeeNotify.marketAppList.size() == 0)
                    return;

                ArrayList<String> mSevens = new ArrayList<String>();
                for (PayFeeNotifyBase.MarketBarCode mark : mPayFeeNotify.marketAppList) {
                    // Entries with a null or empty seven_barcode are skipped, so the dialog can
                    // get fewer items than there are entries, or none at all.
                    if (!TextUtils.isEmpty(mark.seven_barcode))
                        mSevens.add(mark.seven_barcode);
                }
                if ((mPreviewDialog != null) && mPreviewDialog.isShowing()) {
                    mPreviewDialog.dismiss();
                    mPreviewDialog = null;
                }
                mPreviewDialog = new PreviewBarcodeDialog(this, null);
                ((PreviewBarcodeDialog) mPreviewDialog).setItems(mSevens);
                mPreviewDialog.show();
                break;
            case R.id.pay_fee_intro_btn:
                intent = new Intent(this, PayFeePayIntroActivity.class);
                // The remark goes under the same key the barcode screen uses for its handling-fee
                // text, so the intro screen receives one extra from either caller.
                intent.putExtra(EXTRA_NAME_BANK_REMK, bankRmk);
                startActivity(intent);
                break;
        }
    }

}
