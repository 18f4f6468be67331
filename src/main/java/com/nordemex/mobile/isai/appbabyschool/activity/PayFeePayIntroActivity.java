/*
 * Shows the payment-method remark passed in by the caller, under the fee notify record title, with
 * the header's right button hidden.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

/**
 * Explains the payment method: shows the bank or store remark, which carries the handling fee.
 */
public class PayFeePayIntroActivity extends BaseActivity {

    private TextView mRemkTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee_pay_intro);
        initView();
        setHeaderTitle(getString(R.string.title_fragment_pay_fee_notify_record));
        hiddenHeaderRightBtn();
        // The extra's key is the constant on PayFeePayDirectlyActivity, so callers must put the
        // remark under that key. A missing extra leaves the text empty.
        mRemkTv.setText(getIntent().getStringExtra(PayFeePayDirectlyActivity.EXTRA_NAME_BANK_REMK));
    }

    @Override
    public void initView() {
        super.initView();
        mRemkTv = (TextView) findViewById(R.id.pay_fee_pay_intro_remk_tv);
    }
}
