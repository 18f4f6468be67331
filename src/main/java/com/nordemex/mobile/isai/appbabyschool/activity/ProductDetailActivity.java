/*
 * Shows one product handed over in an intent extra, lets the user pick a quantity and place an
 * order or redemption for it. onNewIntent stores the product in mProduct and starts two requests:
 * one fills in the user's available points, the other fetches current stock, writes it into
 * mProduct and only then renders the whole screen through updateView. mProduct is shared, mutable
 * state: stock comes from the server, qty is changed by the plus and minus buttons and shown by
 * updateQtyView. The confirmed order reads the quantity back from the displayed text and posts it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCard;
import com.nordemex.mobile.isai.appbabyschool.vo.UserOrder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Opens with the product in EXTRA_NAME_PRODUCT; the extra must hold a serializable Product or
 * nothing is loaded.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_NAME_PRODUCT = "EXTRA_NAME_PRODUCT";

    private ImageView mPicIv;
    private TextView mNameTv;
    private TextView mDurationTv;
    private TextView mMarketPriceTv;
    private TextView mPriceTv;
    private TextView mStockTv;
    private TextView mQtyTv;
    private TextView mCostPointsTv;
    private TextView mTotalPriceTv;
    private TextView mIntroTv;
    private ImageButton mAddQtyBtn;
    private ImageButton mMinQtyBtn;
    private Button mOrderBtn;
    private TextView mAvailablePointsTv;

    private Product mProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initView();
        // initView must run first, because the requests started here update views from their
        // callbacks.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without a product no request is made, so the views stay unfilled.
        mProduct = (Product) intent.getSerializableExtra(EXTRA_NAME_PRODUCT);
        if (mProduct == null) {
            return;
        }

        showProgressDialog(R.string.loading);
        refreshLoyaltyCard();
        refreshMaxPurchaseQty();
    }

    @Override
    public void initView() {
        super.initView();
        hiddenHeaderRightBtn();

        mAvailablePointsTv = (TextView) findViewById(R.id.current_points_tv);
        mPicIv = (ImageView) findViewById(R.id.product_detail_pic);
        mNameTv = (TextView) findViewById(R.id.product_detail_name);
        mDurationTv = (TextView) findViewById(R.id.product_detail_duration);
        mStockTv = (TextView) findViewById(R.id.product_detail_stock);
        mMarketPriceTv = (TextView) findViewById(R.id.product_detail_market_price);
        mPriceTv = (TextView) findViewById(R.id.product_detail_sales_price);
        mMinQtyBtn = (ImageButton) findViewById(R.id.product_detail_qty_min_btn);
        mAddQtyBtn = (ImageButton) findViewById(R.id.product_detail_qty_add_btn);
        mQtyTv = (TextView) findViewById(R.id.product_detail_qty);
        mCostPointsTv = (TextView) findViewById(R.id.product_detail_cost_points);
        mTotalPriceTv = (TextView) findViewById(R.id.product_detail_total_price);
        mOrderBtn = (Button) findViewById(R.id.product_detail_order_btn);
        mIntroTv = (TextView) findViewById(R.id.product_detail_intro);

        mPicIv.setOnClickListener(this);
        mMinQtyBtn.setOnClickListener(this);
        mAddQtyBtn.setOnClickListener(this);
        mOrderBtn.setOnClickListener(this);
    }

    /**
     * Called only after the stock request succeeds, so the screen shows the server's stock, not
     * the one carried in the extra.
     */
    private void updateView() {
        if (mProduct == null) {
            return;
        }

        // 星星，兌換，團購
        switch (mProduct.proudctType) {
            case Product.PRODUCT_TYPE_REWARD_REDEEM: // 廠商回饋
                setHeaderTitle(getString(R.string.title_fragment_reward_redeem));
                mOrderBtn.setText(R.string.redeem);
                break;
            case Product.PRODUCT_TYPE_GROUP_BUY: // 特惠商品
                setHeaderTitle(getString(R.string.title_fragment_group_buy));
                mOrderBtn.setText(R.string.purchase);
                break;
        }


        // 商品的現有數量
        if (mProduct.stock < 1) {
            mMinQtyBtn.setEnabled(false);
            mAddQtyBtn.setEnabled(false);
            mOrderBtn.setEnabled(false);

            mProduct.qty = 0;
            mOrderBtn.setVisibility(View.GONE);
        } else {
            mMinQtyBtn.setEnabled(true);
            mAddQtyBtn.setEnabled(true);
            mOrderBtn.setEnabled(true);
            mOrderBtn.setVisibility(View.VISIBLE);
        }

        // 圖片
        Glide.with(this)
                .load(ApiHelper.getImgUrl(mProduct.pic))
                .override(300, 300)    // 範圍 300x300
                .error(R.drawable.default_product_detail)
                .into(mPicIv);
        // 商品名
        mNameTv.setText(mProduct.name);
        // 周期
        mDurationTv.setText(Tool.getProductDuration(this, mProduct));

        // 原價
        mMarketPriceTv.setText(getString(R.string.market_price_format, (int)mProduct.originalPirce));

        // 售價
        mPriceTv.setText(Tool.getProductPrice(this, mProduct));

        // 兌換
        if (mProduct.proudctType == Product.PRODUCT_TYPE_REWARD_REDEEM) {
            mMarketPriceTv.setVisibility(View.GONE);
            mPriceTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sale_price, 0, 0, 0);

            mTotalPriceTv.setVisibility(View.GONE);

            mStockTv.setText(getString(R.string.stock_redeem_format, stockTextFormat(mProduct.stock)));
        } else {
            mStockTv.setText(getString(R.string.stock_buy_format, stockTextFormat(mProduct.stock)));
            mDurationTv.setVisibility(View.GONE);
        }

        // 介紹
        mIntroTv.setText(mProduct.intro);

        // 星星
        if (mProduct.costPoints <= 0) {
            mCostPointsTv.setVisibility(View.GONE);
        }

        // 需要購買的數量
        updateQtyView();
    }

    /**
     * Recomputes the quantity, points and total lines from mProduct.qty; called after every
     * quantity change and at the end of updateView.
     */
    private void updateQtyView() {
        mQtyTv.setText(String.valueOf(mProduct.qty));

        // 花費星星數
        int costPoints = mProduct.costPoints * mProduct.qty;
        if (costPoints > 0) {
            mCostPointsTv.setText(Html.fromHtml(getString(R.string.cost_points_format, costPoints)));
            mCostPointsTv.setVisibility(View.VISIBLE);
        } else {
            mCostPointsTv.setText("");
            mCostPointsTv.setVisibility(View.GONE);
        }

        // 總價
        int totalPrice = (int) mProduct.salePrice * mProduct.qty;
        // The total is shown only for priced items that are not redemptions.
        if (mProduct.proudctType != Product.PRODUCT_TYPE_REWARD_REDEEM && mProduct.salePrice > 0) {
            mTotalPriceTv.setText(Html.fromHtml(getString(R.string.total_price_format, totalPrice)));
            mTotalPriceTv.setVisibility(View.VISIBLE);
        } else {
            mTotalPriceTv.setText("");
            mTotalPriceTv.setVisibility(View.GONE);
        }
    }

    /**
     * Only updates the available-points label; it does not touch mProduct.
     */
    private void refreshLoyaltyCard() {
        ApiHelper.getApiService().getLoyaltyCard(getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UserLoyaltyCard>(getApplicationContext(), false) {
                    @Override
                    public void onNext(UserLoyaltyCard userLoyaltyCard) {
                        mAvailablePointsTv.setText(Html.fromHtml(getString(R.string.available_points_format, userLoyaltyCard.availablePoints)));
                    }
                });
    }

    /**
     * The stream emits the product's current stock as an Integer, not a full product.
     */
    private void refreshMaxPurchaseQty() {
        ApiHelper.getApiService().getProduct(getUser_2().userId, getUser_2().schoolId, mProduct.productId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Integer>(getApplicationContext(), true) {
                    @Override
                    public void onNext(Integer stock) {
                        // The product can be cleared by a later intent without one before this
                        // reply arrives, so it is checked again.
                        if (mProduct == null) {
                            return;
                        }
                        mProduct.stock = stock;
                        updateView();
                    }
                });
    }

    /**
     * Zero or negative stock becomes the sold-out label, otherwise the number itself, e.g. 12
     * becomes "12".
     */
    private String stockTextFormat(int stock) {
        String qtyStr = new String();
        if (stock > 0) {
            qtyStr = String.valueOf(stock);
        } else {
            qtyStr = getString(R.string.stock_status_soldout);
        }

        return qtyStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.product_detail_order_btn:
                // Orders go through a yes/no confirmation; only "yes" sends the request.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sure_to_submit_issue_order))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BodyParam.UserOrder userOrder = new BodyParam.UserOrder();
                                userOrder.userId = getUser_2().userId;
                                userOrder.schoolId = getUser_2().schoolId;
                                // The quantity is parsed from the label, which updateQtyView keeps
                                // equal to mProduct.qty.
                                userOrder.qty = Integer.parseInt(mQtyTv.getText().toString());
                                userOrder.productId = mProduct.productId;
                                userOrder.apiToken = getUser_2().apiToken.token;

                                showProgressDialog(R.string.processing);

                                ApiHelper.getApiService().postUserOrder(userOrder)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<UserOrder>>(getApplicationContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<UserOrder> result) {
                                                Tool.toastMsg(ProductDetailActivity.this, result.message);
                                                // A positive result code counts as success: the
                                                // header right button's click handler runs and this
                                                // screen closes; the server message is shown either
                                                // way.
                                                if (result.code > 0) {
                                                    mHeaderRightBtn.performClick();
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                showAlertDialog(alertDialog);
                break;

            // 看圖
            case R.id.product_detail_pic:
                // The gallery gets one-element arrays for title and image and starts at index 0.
                Intent intent = new Intent(ProductDetailActivity.this, ImageGalleryActivity.class);
                String[] titles = {mProduct.name};
                intent.putExtra("EXTRA_NAME_TITLES", titles);
                intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                String[] picUrl = {mProduct.pic};
                intent.putExtra("EXTRA_NAME_IMAGES", picUrl);
                startActivity(intent);
                break;
            case R.id.product_detail_qty_add_btn:
                // The quantity can rise only up to the current stock, e.g. with stock 3 it stops
                // at 3.
                if (mProduct.qty < mProduct.stock) {
                    mProduct.qty++;
                    updateQtyView();
                }
                break;
            case R.id.product_detail_qty_min_btn:
                // The quantity cannot drop below 1 by the minus button; 0 appears only when stock
                // runs out.
                if (mProduct.qty > 1) {
                    mProduct.qty--;
                    updateQtyView();
                }
                break;
        }
    }

}
