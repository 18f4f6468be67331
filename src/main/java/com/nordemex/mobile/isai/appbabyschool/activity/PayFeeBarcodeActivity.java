/*
 * Shows payment barcodes in a swipeable pager, one page per set of three codes. onCreate finds the
 * views once, then onNewIntent reads the extras. Type 1, the default, takes three bank codes and a
 * total string. Type 2 takes an array of market barcode entries. init then builds one page per
 * code set, drawing each code as a CODE_39 bitmap, and installs the pager adapter.
 * setPageControlImageWithCurrentPageIndex keeps the prev/next buttons and the total-amount text in
 * step with the current page, whether the page changed by a swipe or a button tap.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PayFeeBarcodeListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.QRCodeEncoder;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotifyBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayFeeBarcodeActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NAME_BARCODE_TYPE = "EXTRA_NAME_BARCODE_TYPE";
    public static final String EXTRA_NAME_BANK_BARCODE_1 = "EXTRA_NAME_BANK_BARCODE_1";
    public static final String EXTRA_NAME_BANK_BARCODE_2 = "EXTRA_NAME_BANK_BARCODE_2";
    public static final String EXTRA_NAME_BANK_BARCODE_3 = "EXTRA_NAME_BANK_BARCODE_3";
    public static final String EXTRA_NAME_BILL_TOTAL_MONEY = "EXTRA_NAME_BILL_TOTAL_MONEY";
    public static final String EXTRA_NAME_MARKET_LIST = "EXTRA_NAME_MARKET_LIST";

    private String mBankCode1;
    private String mBankCode2;
    private String mBankCode3;
    /**
     * Total text for type 1, shown exactly as received; type 2 formats each entry's fee_amount
     * instead.
     */
    private String mTotalMonty;
    /**
     * Remark text from the first market entry, or empty when it has none; the handling-fee button
     * passes it to the intro screen.
     */
    private String mHandlingFee;
    /**
     * 1 gives a single bank page and 2 gives market pages; any other value reads no extras in
     * onNewIntent but is laid out by the bank branch of init.
     */
    private int marketType;
    ArrayList<PayFeeNotifyBase.MarketBarCode> marketBarCodeArrayList;
    /**
     * Market entries for type 2, each shown as one pager page in array order.
     */
    private PayFeeNotifyBase.MarketBarCode[] mMarketBarCodeArr;

    private LayoutInflater mLi;
    private ViewPager mBcViewPager;
    private Button mBtnPrev;
    private Button mBtnNext;
    private Button btnHandlingFee;

    private TextView mTotalAmtTv;

    private List<View> mBarcodeViewList; // Barcode page data
    private int mTotalPage; // Number of pages

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee_barcode);
        mLi = getLayoutInflater();
        initView();
        // initView must run before this call, because init inside onNewIntent uses the views it
        // found; sending the launch intent through onNewIntent makes the first launch and later
        // intents take the same path.
        onNewIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing type extra falls back to 1, the bank layout.
        marketType = intent.getIntExtra(EXTRA_NAME_BARCODE_TYPE,1);
        if (marketType==1) { //store code at bank
            mBankCode1 = intent.getStringExtra(EXTRA_NAME_BANK_BARCODE_1);
            mBankCode2 = intent.getStringExtra(EXTRA_NAME_BANK_BARCODE_2);
            mBankCode3 = intent.getStringExtra(EXTRA_NAME_BANK_BARCODE_3);
            mTotalMonty = intent.getStringExtra(EXTRA_NAME_BILL_TOTAL_MONEY);
        } else if (marketType==2) {
            // After serialization the extra comes back as Object[], so copyOf with the target
            // class builds a typed array; an element that is not a MarketBarCode makes the copy
            // throw ArrayStoreException.
            Object[] arr = (Object[])intent.getSerializableExtra(EXTRA_NAME_MARKET_LIST);
            this.mMarketBarCodeArr = Arrays.copyOf(arr,arr.length, PayFeeNotifyBase.MarketBarCode[].class);
        }
        // init rebuilds the page list and the adapter from the fields set above.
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
        mBcViewPager = (ViewPager) findViewById(R.id.pay_fee_barcode_bc_list);
        mBtnPrev = (Button) findViewById(R.id.pay_fee_barcode_prev_btn);
        mBtnNext = (Button) findViewById(R.id.pay_fee_barcode_next_btn);
        btnHandlingFee = (Button) findViewById(R.id.pay_fee_barcode_handling_fee_btn);

        mTotalAmtTv = (TextView) findViewById(R.id.pay_fee_barcode_total_amount_tv);
    }

    private void init() {

        ((Button) findViewById(R.id.header_right_btn)).setVisibility(View.INVISIBLE);

        mBarcodeViewList = new ArrayList<View>();

        if (marketType==2) {
            // One page per market entry, so the page count equals the array length.
            mTotalPage = mMarketBarCodeArr.length;
            btnHandlingFee.setVisibility(View.VISIBLE);
            btnHandlingFee.setOnClickListener(this);
            // Prev and next start hidden; the page-control call at the end of init shows them only
            // when there are at least two pages.
            mBtnPrev.setVisibility(View.INVISIBLE);
            mBtnPrev.setOnClickListener(this);
            mBtnNext.setVisibility(View.INVISIBLE);
            mBtnNext.setOnClickListener(this);
            if (mMarketBarCodeArr!=null && mMarketBarCodeArr.length>0) {
                // Only the first entry's remark is used for the handling-fee text, even when there
                // are several entries.
                String bankRemk = mMarketBarCodeArr[0].market_remk;
                if (bankRemk!=null && bankRemk.length()>0) {
                    mHandlingFee = bankRemk;
                }else {
                    mHandlingFee = "";
                }
            }else {
                mHandlingFee = "";
            }
            for (int i =0;i<mMarketBarCodeArr.length;i++) {
                PayFeeNotifyBase.MarketBarCode c = mMarketBarCodeArr[i];
                View barcodeView = createBarcodeView(c.barcode1, c.barcode2, c.barcode3);
                mBarcodeViewList.add(barcodeView);
            }
        } else {
            // Bank mode always has one page, so prev and next get no click listener, and the
            // page-control method never changes their visibility.
            mTotalPage = 1;
            btnHandlingFee.setVisibility(View.INVISIBLE);
            View barcodeView = createBarcodeView(mBankCode1, mBankCode2, mBankCode3);
            mBarcodeViewList.add(barcodeView);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mBcViewPager.setAdapter(new PayFeeBarcodeListAdapter(mBarcodeViewList));
        // Swipes reach onPageSelected, so they update the buttons and the total the same way the
        // button taps do.
        mBcViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                setPageControlImageWithCurrentPageIndex(position);
            }
        });
        // The listener reports only changes, so the buttons and total for the first page are set
        // here directly.
        setPageControlImageWithCurrentPageIndex(0);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.pay_fee_barcode_prev_btn:
                // Each tap moves one page from the pager's current item. The button for the far
                // end in that direction is hidden there, which keeps the index within 0 to
                // mTotalPage - 1.
                setPageControlImageWithCurrentPageIndex(mBcViewPager.getCurrentItem() - 1);
                break;
            case R.id.pay_fee_barcode_next_btn:
                setPageControlImageWithCurrentPageIndex(mBcViewPager.getCurrentItem() + 1);
                break;
            case R.id.pay_fee_barcode_handling_fee_btn:
                Intent introIntent = new Intent(this, PayFeePayIntroActivity.class);
                // The remark goes under PayFeePayDirectlyActivity's key, the same extra that
                // screen uses when it opens the intro screen.
                introIntent.putExtra(PayFeePayDirectlyActivity.EXTRA_NAME_BANK_REMK, mHandlingFee);
                startActivity(introIntent);
                break;
        }
    }

    /**
     * Inflates the detail layout, which holds three image and text pairs, and fills each pair with
     * one code's bitmap and its raw text; the result becomes a single pager page.
     */
    public View createBarcodeView(String code1, String code2, String code3) {
        View view = mLi.inflate(R.layout.inc_pay_fee_barcode_bc_detail,  null);
        ImageView code1Iv = (ImageView) view.findViewById(R.id.pay_fee_barcode_code_1_iv);
        ImageView code2Iv = (ImageView) view.findViewById(R.id.pay_fee_barcode_code_2_iv);
        ImageView code3Iv = (ImageView) view.findViewById(R.id.pay_fee_barcode_code_3_iv);
        TextView code1Tv = (TextView) view.findViewById(R.id.pay_fee_barcode_code_1_tv);
        TextView code2Tv = (TextView) view.findViewById(R.id.pay_fee_barcode_code_2_tv);
        TextView code3Tv = (TextView) view.findViewById(R.id.pay_fee_barcode_code_3_tv);

        // Each code is drawn at a requested 100 by 100; the text under it is set whether or not
        // encoding succeeded.
        setBarcode(100, 100, code1, code1Iv);
        code1Tv.setText(code1);
        setBarcode(100, 100, code2, code2Iv);
        code2Tv.setText(code2);
        setBarcode(100, 100, code3, code3Iv);
        code3Tv.setText(code3);

        return view;
    }

    /**
     * On WriterException the stack trace is printed and the ImageView keeps whatever image it
     * already had, so a code that cannot be encoded still shows its text.
     */
    private void setBarcode(int width, int height, String code, ImageView imageView) {
        try {
            Bitmap bitmap = QRCodeEncoder.encodeAsBitmap(code, BarcodeFormat.CODE_39, width, height);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * With 3 pages: index 0 hides prev and shows next, index 1 shows both, and index 2 shows prev
     * and hides next. With 1 page the buttons are left alone.
     */
    private void setPageControlImageWithCurrentPageIndex(int index) {

        if (mTotalPage > 1) {
            mBtnPrev.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);

            if (index == 0) {
                mBtnPrev.setVisibility(View.INVISIBLE);
            }

            if (index == mTotalPage - 1) {
                mBtnNext.setVisibility(View.INVISIBLE);
            }

        }

        // An animated move; when this is called from onPageSelected, the pager is already on that
        // page.
        mBcViewPager.setCurrentItem(index, true);

        if (marketType==2){
            // The length check skips the text update for an index past the end of the array.
            if (mMarketBarCodeArr!=null && mMarketBarCodeArr.length>index) {
                PayFeeNotifyBase.MarketBarCode c = mMarketBarCodeArr[index];
                // The label string is followed by the formatted fee of the entry shown on this
                // page.
                mTotalAmtTv.setText(getString(R.string.pay_fee_msg_total_amount) + Tool.formatMoney(c.fee_amount));
            }
        }else {
            mTotalAmtTv.setText(getString(R.string.pay_fee_msg_total_amount) + mTotalMonty);
        }
    }

}
