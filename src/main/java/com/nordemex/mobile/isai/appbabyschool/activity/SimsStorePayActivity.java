/*
 * Shows a convenience-store payment slip for one school bill and raises the window's brightness to
 * maximum. onCreate reads the user id, school id and API token, binds the views and adjusts the
 * header. It then passes the launching intent to onNewIntent, which is the single path for every
 * load. Each load reads the bill and student numbers from the intent extras, blanks the screen
 * with resetUI, and requests the slip on an IO thread, with the result delivered on the main
 * thread. A successful result fills the labels, the store logos, three barcode images and an
 * optional list of fee notes.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillConvStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sims便利商店繳費單顯示用的Activity
 */
public class SimsStorePayActivity extends BaseActivity {

    /**
     * Intent extra keys that a caller uses to pass the bill number and the student number.
     * onNewIntent reads both and sends them unchanged to the API, so a missing extra is passed as
     * null.
     */
    public static final String EXTRA_NAME_SIMS_BILL_BILL_NO = "EXTRA_NAME_SIMS_BILL_BILL_NO";
    public static final String EXTRA_NAME_SIMS_BILL_STUDENT_NO = "EXTRA_NAME_SIMS_BILL_STUDENT_NO";
    private ImageView mSevenStoreIv;
    private ImageView mFamilyStoreIv;
    private ImageView mOkStoreIv;
    private ImageView mHiLifeStoreIv;
    private TextView mDeadLineAdTv; // 繳款期限
    private TextView mDeadLineRocTv; // 繳款期限(民國)
    private TextView mTotalAmtTv; // 應繳總金額
    private TextView mAmountTv; // 計算金額
    private TextView mCheckCodeTv; // 檢查碼
    private TextView mPrintMonthTv; // 列印月份
    private TextView mVirtualAccTv; // Virtual Account
    private ImageView mBarcode1Iv; // 條碼圖片
    private ImageView mBarcode2Iv;
    private ImageView mBarcode3Iv;
    private TextView mOrgCodeTv; // 公司代號
    private TextView mShopCodeTv; // 代收機構代號
    private String mBillNo; // 帳單號碼
    private String mStudNo; // 學生學號
    /**
     * Holds the last successful response. resetUI sets it to null at the start of each load, so it
     * is null while a request is pending or after a failed one.
     */
    private SimsBillConvStore mConvStore;
    /**
     * Copied once from the user in onCreate and reused for every request, including requests
     * triggered by later intents.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private LinearLayout mNoteListLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_pay);
        // 取得使用者資料
        mUserId = getUser_2().userId;
        mSchoolId = getUser_2().schoolId;
        mApiToken = getUser_2().apiToken.token;
        // 初始畫面View
        initView();
        
        // Header
        setHeaderTitle(getString(R.string.title_fragment_school_sims_bill));
        mHeaderLeftBtn.setBackgroundResource(R.drawable.sims_bill_header_left_btn_back_bg); // 換個header返回的icon
        hiddenHeaderRightBtn(); // 隱藏右上角的btn
        // 開啟頁面需要載入資料
        onNewIntent(getIntent());

        setScreenBrightness(); // 設定螢幕亮度
    }

    @Override
    public void initView() {
        super.initView();

        mBarcode1Iv = (ImageView) findViewById(R.id.store_pay_barcode1_iv);
        mBarcode2Iv = (ImageView) findViewById(R.id.store_pay_barcode2_iv);
        mBarcode3Iv = (ImageView) findViewById(R.id.store_pay_barcode3_iv);

        mDeadLineRocTv = (TextView) findViewById(R.id.bill_deadline_roc_tv);
        mShopCodeTv = (TextView) findViewById(R.id.bill_shop_code_tv);
        mOrgCodeTv = (TextView) findViewById(R.id.bill_organization_code_tv);
        mVirtualAccTv = (TextView) findViewById(R.id.bill_virtual_account_tv);
        mPrintMonthTv = (TextView) findViewById(R.id.bill_print_month_tv);
        mCheckCodeTv = (TextView) findViewById(R.id.bill_check_code_tv);
        mTotalAmtTv = (TextView) findViewById(R.id.bill_total_amount_tv);
        mDeadLineAdTv = (TextView) findViewById(R.id.bill_deadline_ad_tv);
        mAmountTv = (TextView) findViewById(R.id.bill_amount_tv);
        mSevenStoreIv = (ImageView) findViewById(R.id.seven_eleven_logo_iv);
        mFamilyStoreIv = (ImageView) findViewById(R.id.family_logo_iv);
        mOkStoreIv = (ImageView) findViewById(R.id.ok_logo_iv);
        mHiLifeStoreIv = (ImageView) findViewById(R.id.hi_life_logo_iv);

        mNoteListLl = (LinearLayout) findViewById(R.id.bill_pay_fee_note_list);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called directly from onCreate as well as by the framework, so the first load and any
        // later intent follow the same reset-then-load sequence.
        super.onNewIntent(intent);

        mBillNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_BILL_NO);
        mStudNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_STUDENT_NO);

        // 初始資料UI
        resetUI();
        // resetUI runs first so that values, barcodes and notes from a previously shown bill do
        // not stay visible while the new request is in flight or if it fails.
        loadData();
    }

    private void resetUI() {
        // Text placeholders use empty strings and amounts use a formatted zero, with the same
        // format resources that onNext later fills with real values.
        mDeadLineAdTv.setText(getString(R.string.sims_bill_store_pay_deadline_format, ""));
        mAmountTv.setText(Html.fromHtml(getString(R.string.sims_bill_pay_amount_html_format, Tool.formatMoney(0D))));
        mDeadLineRocTv.setText(getString(R.string.sims_bill_store_pay_deadline_format, ""));
        mShopCodeTv.setText(getString(R.string.sims_bill_shop_code_format, ""));
        mOrgCodeTv.setText(getString(R.string.sims_bill_organization_code_format, ""));
        mVirtualAccTv.setText(getString(R.string.sims_bill_virtual_account_format, ""));
        mPrintMonthTv.setText(getString(R.string.sims_bill_print_month_format, ""));
        mCheckCodeTv.setText(getString(R.string.sims_bill_check_code_format, ""));
        mTotalAmtTv.setText(getString(R.string.sims_bill_total_amount_format, Tool.formatMoney(0D)));
        mBarcode1Iv.setImageDrawable(null);
        mBarcode2Iv.setImageDrawable(null);
        mBarcode3Iv.setImageDrawable(null);
        mNoteListLl.removeAllViews();
        // The note header is hidden here and shown again only when onNext finds a non-empty first
        // note.
        findViewById(R.id.sims_bill_pay_fee_note_tv).setVisibility(View.GONE);
        mConvStore = null;
        mSevenStoreIv.setVisibility(View.GONE);
        mFamilyStoreIv.setVisibility(View.GONE);
        mOkStoreIv.setVisibility(View.GONE);
        mHiLifeStoreIv.setVisibility(View.GONE);
    }

    /**
     * 取得便利商店繳款單資料並顯示
     */
    private void loadData() {
        // 取得便利商店繳款單資料
        showProgressDialog(R.string.loading);
        // The request runs on Schedulers.io and onNext runs on the Android main thread, which is
        // required because onNext updates views directly.
        ApiHelper.getApiService().getSimsBillConvStore(mUserId, mSchoolId, mBillNo, mStudNo, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<RequestResult<SimsBillConvStore>>
                (getApplicationContext(), true) {
            @Override
            public void onNext(RequestResult<SimsBillConvStore> result) {
                // A null result returns without touching the screen, leaving the blank values set
                // by resetUI.
                if(result == null) {
                    return;
                }

                if(result.success) {
                    mConvStore = result.content;

                    // The ROC due date goes through formatStrDate; if the date cannot be parsed,
                    // that method returns null and the null is passed into the format string.
                    mDeadLineRocTv.setText(getString(R.string.sims_bill_store_pay_deadline_format, formatStrDate(mConvStore.due_date_roc)));
                    mShopCodeTv.setText(getString(R.string.sims_bill_shop_code_format, mConvStore.shop_code));
                    mOrgCodeTv.setText(getString(R.string.sims_bill_organization_code_format, mConvStore.enterprise_code));
                    mVirtualAccTv.setText(getString(R.string.sims_bill_virtual_account_format, mConvStore.virtual_account));
                    mPrintMonthTv.setText(getString(R.string.sims_bill_print_month_format, mConvStore.print_month));
                    mCheckCodeTv.setText(getString(R.string.sims_bill_check_code_format, mConvStore.check_code));
                    mTotalAmtTv.setText(getString(R.string.sims_bill_total_amount_format, Tool.formatMoney(mConvStore.pay_amt)));
                    mDeadLineAdTv.setText(getString(R.string.sims_bill_store_pay_deadline_format, mConvStore.due_date_ad));
                    mAmountTv.setText(Html.fromHtml(getString(R.string.sims_bill_pay_amount_html_format, Tool.formatMoney(mConvStore.pay_amt))));
                    // Each store logo is shown only when its matching note_enable flag is true;
                    // otherwise it stays gone.
                    mSevenStoreIv.setVisibility(mConvStore.note_enable_711 ? View.VISIBLE : View.GONE);
                    mFamilyStoreIv.setVisibility(mConvStore.note_enable_fami ? View.VISIBLE : View.GONE);
                    mOkStoreIv.setVisibility(mConvStore.note_enable_ok ? View.VISIBLE : View.GONE);
                    mHiLifeStoreIv.setVisibility(mConvStore.note_enable_hilife ? View.VISIBLE : View.GONE);

                    setBarcode(mBarcode1Iv, mConvStore.barcode1);
                    setBarcode(mBarcode2Iv, mConvStore.barcode2);
                    setBarcode(mBarcode3Iv, mConvStore.barcode3);

                    // 繳費單小提醒
                    if(mConvStore.note_fee_list != null && mConvStore.note_fee_list.size() > 0) {
                        String noteTxt = mConvStore.note_fee_list.get(0);
                        if(!TextUtils.isEmpty(noteTxt)) {
                            findViewById(R.id.sims_bill_pay_fee_note_tv).setVisibility(View.VISIBLE);
                            mNoteListLl.removeAllViews();
                            String[] notes = noteTxt.split("\r\n");
                            for(String note : notes) {
                                View view = LinearLayout.inflate(getApplicationContext(), R.layout.list_item_sims_bill_pay_fee_note, null);
                                TextView noteTv = (TextView) view.findViewById(R.id.pay_fee_note_tv);
                                noteTv.setText(note);

                                mNoteListLl.addView(view);
                            }
                        } else {
                            findViewById(R.id.sims_bill_pay_fee_note_tv).setVisibility(View.GONE);
                        }
                    }
                } else {
                    // On a failed result the server message is shown as a toast and the fields
                    // keep their reset values.
                    Tool.toastMsg(getApplicationContext(), result.message);
                }
            }
        });
    }

    /**
     * 設定條碼圖片
     */
    private void setBarcode(ImageView targetIv, String barcodeStr) {
        // The view's measured size is used, so the decoded image is stretched to exactly the
        // view's current pixel dimensions, without filtering because of the false argument.
        int width = targetIv.getMeasuredWidth();
        int height = targetIv.getMeasuredHeight();

        // Any failure here is caught and only logged, leaving the view empty as resetUI set it.
        // Examples are invalid Base64, bytes that BitmapFactory cannot decode (it returns null),
        // or a zero measured size.
        try {
            byte[] imageByte = Base64.decode(barcodeStr, Base64.DEFAULT);
            Bitmap srcBmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

            Bitmap bmp = Bitmap.createScaledBitmap(srcBmp, width, height, false);
            targetIv.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 設定螢幕最最最亮
     */
    private void setScreenBrightness() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // 1F is the top of the 0 to 1 window brightness range, and it overrides the system setting
        // only while this window is showing.
        layoutParams.screenBrightness = 1F;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * 格式化Roc Date
     */
    public static String formatStrDate(String dateStr) {
        // The input is parsed with a three-letter year pattern and printed again with a two-letter
        // one. For example, "112/05/31" parses as year 112 and formats as "12/05/31".
        SimpleDateFormat sourceSdf = new SimpleDateFormat("yy/MM/dd");
        SimpleDateFormat targetSdf = new SimpleDateFormat("yyy/MM/dd");

        String result = null;
        try {
            result = sourceSdf.format(targetSdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
