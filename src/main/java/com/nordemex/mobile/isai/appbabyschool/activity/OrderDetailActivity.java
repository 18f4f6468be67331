/*
 * Shows the details of one user order and lets the user cancel it while it is still processing.
 * The order arrives in one of two ways: an order id in the launching intent causes the order to be
 * fetched from the API, and without an id the order is taken from the static weak reference or
 * from a serialized intent extra. Each source ends in updateView, which fills the views and starts
 * a second request for the product's intro text. The cancel button asks for confirmation, then
 * calls the API and updates the status locally. Tapping the picture opens a gallery with just that
 * image.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.UserOrder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Views are looked up once in initView, and mOrder must be set before updateView can fill them.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for a positive order id; when it is present, the order is loaded from the server
     * instead of from the caller.
     */
    public static final String EXTRA_NAME_ORDER_ID = "EXTRA_NAME_ORDER_ID";
    public static final String EXTRA_NAME_ORDER = "EXTRA_NAME_ORDER";
    /**
     * A caller can put an order here before starting this activity, which avoids serializing it
     * into the intent; it is cleared in onDestroy.
     */
    public static WeakReference<UserOrder> refUserOrder;


    /**
     * The order on display; it stays null until one of the loading paths in onNewIntent sets it,
     * and the handlers below check it or rely on it.
     */
    private UserOrder mOrder;
    private TextView mOrderNo;
    private TextView mOrderStatus;
    private Button mCancelOrderBtn;
    private ImageView mPicIv;
    private TextView mDateTv;
    private TextView mNameTv;
    private TextView mQtyTv;
    private TextView mPointsTv;
    private TextView mPriceTv;
    private TextView mIntroTv;
    /**
     * Turns orderTime into year/month/day text with zero-padded fields for the date line.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd");


    /**
     * initView must run before onNewIntent, because onNewIntent may call updateView at once, and
     * updateView writes to the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
        onNewIntent(getIntent());

    }

    /**
     * The id extra takes priority: a value of 0 or a missing extra falls through to the local
     * sources.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        long orderId = getIntent().getLongExtra(EXTRA_NAME_ORDER_ID, 0);
        if (orderId > 0) {
            showProgressDialog(R.string.loading);
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so onNext can touch views directly.
            ApiHelper.getApiService().getOrderDetail(getUser_2().userId, orderId, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<UserOrder>(getApplicationContext(), true) {
                        @Override
                        public void onNext(UserOrder userOrder) {
                            mOrder = userOrder;

                            updateView();
                        }
                    });

        } else {
            // The weak reference is tried first and the serialized extra only when it yields null;
            // if both are empty, the screen keeps the views as initViews left them.
            if (refUserOrder != null)
                mOrder = refUserOrder.get();
            if (mOrder == null)
                mOrder = (UserOrder) getIntent().getSerializableExtra(EXTRA_NAME_ORDER);

            if (mOrder == null) return;

            updateView();
        }

    }

    @Override
    protected void onDestroy() {
        if (refUserOrder != null)
            refUserOrder.clear();
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
        hiddenHeaderRightBtn();

        mOrderNo = (TextView) findViewById(R.id.order_detail_no);
        mOrderStatus = (TextView) findViewById(R.id.order_detail_status);
        mCancelOrderBtn = (Button) findViewById(R.id.order_detail_cancel_btn);
        mPicIv = (ImageView) findViewById(R.id.order_detail_pic);
        mDateTv = (TextView) findViewById(R.id.order_detail_date);
        mNameTv = (TextView) findViewById(R.id.order_detail_name);
        mQtyTv = (TextView) findViewById(R.id.order_detail_qty);
        mPointsTv = (TextView) findViewById(R.id.order_detail_points);
        mPriceTv = (TextView) findViewById(R.id.order_detail_price);
        mIntroTv = (TextView) findViewById(R.id.order_detail_intro);


        mPicIv.setOnClickListener(this);
        mCancelOrderBtn.setOnClickListener(this);
    }


    /**
     * Called each time mOrder is replaced; it redraws every field from the current order.
     */
    private void updateView() {
        if (mOrder == null)
            return;

        setHeaderTitle(getString(R.string.title_fragment_order_history));
        int resId = 0;

        //base info
        loadProductDetail();

        // Loads the product picture scaled to 300x300, and uses the default drawable if loading
        // fails.
        Glide.with(this).load(ApiHelper.getImgUrl(mOrder.proudctPic)).override(300, 300)
                .error(R.drawable.default_product_detail)
                .into(mPicIv);
        mNameTv.setText(mOrder.productName);
        // Redeemed reward orders use a different date label than purchases.
        if (mOrder.productType == Product.PRODUCT_TYPE_REWARD_REDEEM)
            mDateTv.setText(getString(R.string.order_date_redeem_format, mSdf.format(mOrder.orderTime)));
        else
            mDateTv.setText(getString(R.string.order_date_buy_format, mSdf.format(mOrder.orderTime)));

        mQtyTv.setText(getString(R.string.order_qty_format, mOrder.qty));

        // The points line is hidden when the total is 0 or negative, so an order paid only in
        // money shows just the price line.
        if (mOrder.totalPoints > 0) {
            mPointsTv.setVisibility(View.VISIBLE);
            mPointsTv.setText(Html.fromHtml(getString(R.string.order_points_format, mOrder.totalPoints)));
        } else
            mPointsTv.setVisibility(View.GONE);

        if (mOrder.totalPrice > 0.0) {
            mPriceTv.setVisibility(View.VISIBLE);
            // The cast drops the fraction, so a total of 12.99 is shown as 12.
            mPriceTv.setText(Html.fromHtml(getString(R.string.order_price_format, (int) mOrder.totalPrice)));
        } else
            mPriceTv.setVisibility(View.GONE);

        //order status
        mOrderNo.setText(Html.fromHtml(getString(R.string.order_no_format, mOrder.orderNo)));
        // The cancel button starts hidden and is shown again only for a processing order.
        mCancelOrderBtn.setVisibility(View.GONE);
        switch (mOrder.status) {
            case UserOrder.ORDER_STATUS_CANCELED:
                resId = R.string.order_status_canceled;
                break;
            case UserOrder.ORDER_STATUS_RETURN:
                resId = R.string.order_status_return;
                break;
            case UserOrder.ORDER_STATUS_PROCESSING:
                resId = R.string.order_status_processing;
                mCancelOrderBtn.setVisibility(View.VISIBLE);
                break;
            case UserOrder.ORDER_STATUS_CONFIRMED:
                resId = R.string.order_status_confirmed;
                break;
            case UserOrder.ORDER_STATUS_DELIVERED:
                resId = R.string.order_status_delivered;
                break;
            case UserOrder.ORDER_STATUS_COMPLETE:
                resId = R.string.order_status_complete;
                break;
        }
        // An unknown status leaves resId at 0, so the status text is not changed.
        if (resId != 0)
            mOrderStatus.setText(Html.fromHtml(getString(R.string.order_status_format, getString(resId))));

    }

    /**
     * Fetches the product behind the order only to fill in its intro text; the other product
     * fields are ignored.
     */
    private void loadProductDetail() {
        ApiHelper.getApiService().getProductDetail(getUser_2().userId, mOrder.productId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Product>(getApplicationContext(), false) {
                    @Override
                    public void onNext(Product product) {
                        mIntroTv.setText(product.intro);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancelling is confirmed in a dialog first, and the "no" button simply closes it.
            case R.id.order_detail_cancel_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.sure_to_submit_cancel_order))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApiHelper.getApiService().cancelUserOrder(getUser_2().userId, getUser_2().schoolId, mOrder.orderId, getUser_2().apiToken.token)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), false) {
                                            @Override
                                            public void onNext(RequestResult<String> stringRequestResult) {
                                                // The server message is shown whether or not the
                                                // cancel succeeded.
                                                Tool.toastMsg(OrderDetailActivity.this, stringRequestResult.message);
                                                // A positive code counts as success, and the order
                                                // is then marked canceled locally without fetching
                                                // it again; for example, code 1 hides the button and
                                                // sets the status text, while code 0 leaves the
                                                // screen as it was.
                                                if (stringRequestResult.code > 0) {
                                                    mCancelOrderBtn.setVisibility(View.GONE);
                                                    mOrder.status = UserOrder.ORDER_STATUS_CANCELED;
                                                    mOrderStatus.setText(Html.fromHtml(getString(R.string.order_status_format, getString(R.string.order_status_canceled))));
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                showAlertDialog(builder);
                break;
            case R.id.order_detail_pic:
                // The picture can be tapped before any order has loaded, so a null order is
                // ignored.
                if (mOrder == null)
                    break;
                // The gallery gets one-element arrays for titles and images, and starts at index
                // 0.
                Intent i = new Intent(this, ImageGalleryActivity.class);
                i.putExtra(ImageGalleryActivity.EXTRA_NAME_TITLES, new String[]{mOrder.productName});
                i.putExtra(ImageGalleryActivity.EXTRA_NAME_IMAGE_INDEX, 0);
                i.putExtra(ImageGalleryActivity.EXTRA_NAME_IMAGES, new String[]{mOrder.proudctPic});
                startActivity(i);
                break;
        }
    }
}
