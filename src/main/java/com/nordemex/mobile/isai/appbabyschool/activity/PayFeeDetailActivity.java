/*
 * Shows a block of fee-detail text with a close button and an optional remark button. The button
 * the user taps is reported back to the caller as the activity result.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

public class PayFeeDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NAME_FEE_DETAIL_DATA = "EXTRA_NAME_FEE_DETAIL_DATA";
    public static final String EXTRA_NAME_IS_FEE_REMARK_ENABLED = "EXTRA_NAME_IS_FEE_REMARK_ENABLED";

    private TextView mDetailDataTv;
    private Button mDetailRemarkBtn;
    private Button mCloseBtn;

    /**
     * Comes from an extra that defaults to false, which hides the remark button.
     */
    boolean isFeeRemarkEnabled;
    String detailData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee_detail);
        initView();
        // As with the other pay-fee screens, the views are found before the launch intent goes
        // through onNewIntent, which fills them.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        detailData = intent.getStringExtra(EXTRA_NAME_FEE_DETAIL_DATA);
        isFeeRemarkEnabled = intent.getBooleanExtra(EXTRA_NAME_IS_FEE_REMARK_ENABLED, false);
        init();
    }

    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.title_fragment_pay_fee_notify_record));
        mDetailDataTv = (TextView) findViewById(R.id.pay_fee_detail_detail_data_tv);
        mDetailRemarkBtn = (Button) findViewById(R.id.pay_fee_detail_remark_btn);
        mCloseBtn = (Button) findViewById(R.id.pay_fee_detail_close_btn);

        // Listeners are attached once here rather than in init, because init runs again for each
        // new intent.
        mCloseBtn.setOnClickListener(this);
        mDetailRemarkBtn.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        mDetailDataTv.setText(detailData);
        if (isFeeRemarkEnabled) {
            mDetailRemarkBtn.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            mDetailRemarkBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either button closes the screen.
        Tool.hideKeyboard(this);
        switch(v.getId()) {
            case R.id.pay_fee_detail_close_btn:
                // Close reports RESULT_USER_CANCEL and remark reports RESULT_OK, so a caller that
                // started this screen for a result can tell the two apart; both then finish.
                setResult(RESULT_USER_CANCEL);
                finish();
                break;
            case R.id.pay_fee_detail_remark_btn:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
