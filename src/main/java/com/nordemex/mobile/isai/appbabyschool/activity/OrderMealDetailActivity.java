/*
 * Shows one saved meal order for a single date and meal type, for the target passed in the
 * launching intent. onCreate binds the views through initView and then sends the intent through
 * onNewIntent. That method reads the date, meal type code and MsgTarget extras, fills the header,
 * and calls init to fetch the order detail. The detail response fills the store name, the total
 * and one row per ordered food. Modify forwards the same extras plus the loaded meal info to
 * OrderMealActivity and closes this screen; delete asks in a dialog first, then calls the delete
 * endpoint and closes on success.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MealInfo;
import com.nordemex.mobile.isai.appbabyschool.vo.MealsOrderDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.StoreFood;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 叫餐系統 - 已訂叫餐明細
 */
public class OrderMealDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the meal date string; the same key is reused when forwarding to
     * OrderMealActivity.
     */
    public static final String ORDER_MEAL_DATE = "ORDER_MEAL_DATE";

    /**
     * Extra key for the meal type code; "M02" shows lunch, and any other value shows dinner.
     */
    public static final String ORDER_MEAL_TYPE = "ORDER_MEAL_TYPE";

    /**
     * Extra key for the serialized MsgTarget, whose targetId is sent with every request from this
     * screen.
     */
    public static final String ORDER_MEAL_MSG_TARGET = "ORDER_MEAL_MSG_TARGET";

    private Button mHeaderLeftBtn;

    private LinearLayout mList;

    private MsgTarget mMsgTarget;

    private TextView mDateTv, mMealTypeTv, mStoreNameTv, mTotalAmtTv;

    private String mMealType;

    private Button mModifyBtn, mDeleteBtn;

    private String mMealDate;

    /**
     * Holds the delete dialog layout; a new one is inflated each time showDeleteDialog runs.
     */
    private LinearLayout mDeleteDialog;

    /**
     * Content of the last successful detail response; set only inside init's success branch.
     */
    private MealsOrderDetail mMealsDetail;

    /**
     * First entry of meals_info from the last successful load; it stays null until then, and the
     * modify button forwards whatever it holds.
     */
    private MealInfo mMealInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_meal_detail);
        initView();
        // The first launch goes through onNewIntent, so it gets the same setup as an intent
        // delivered later.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setHeaderTitle(getString(R.string.order_meal_order_detail_title));
        hiddenHeaderRightBtn();
        mHeaderLeftBtn.setOnClickListener(this);
        mModifyBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        // Extras are read again on every intent, so a new intent replaces the date, type and
        // target before the reload.
        mMealDate = intent.getStringExtra(ORDER_MEAL_DATE);
        mMealType = intent.getStringExtra(ORDER_MEAL_TYPE);
        mMsgTarget = (MsgTarget) intent.getSerializableExtra(ORDER_MEAL_MSG_TARGET);
        mDateTv.setText(Tool.formatStrDate(mMealDate));
        // Example: "M02" picks the lunch drawable and label; "M03" or any other code picks dinner.
        mMealTypeTv.setBackground(getResources().getDrawable(mMealType.equals("M02") ?
                R.drawable.order_meal_type_lunch : R.drawable.order_meal_type_dinner));
        mMealTypeTv.setText(getString(mMealType.equals("M02") ?
                R.string.order_meal_lunch_type : R.string.order_meal_dinner_type));
        // This must run after the extras are read, because the request is built from mMealDate,
        // mMealType and mMsgTarget.
        init();
    }

    /**
     * Fetches the order detail by school, target, date and meal type with the user's token; the
     * call runs on the IO scheduler and its result is handled on the main thread, so views can be
     * updated directly.
     */
    private void init() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getSimsMealsOrderDetail(getUser_2().schoolId,
                        mMsgTarget.targetId,
                        mMealDate,
                        mMealType,
                        getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<MealsOrderDetail>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<MealsOrderDetail> result) {
                        // A null result is ignored, which leaves whatever the views already show.
                        if (result == null) return;
                        if (result.success) {
                            mMealsDetail = result.content;
                            // Only the first meal entry is shown; its store name and food list
                            // fill the screen.
                            mMealInfo = result.content.meals_info.get(0);
                            mStoreNameTv.setText(getString(R.string.order_meal_store_name_format, mMealInfo.store_name));
                            // The formatted total is parsed as HTML so that markup in the string
                            // resource is rendered.
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_today_total_amount,
                                    mMealsDetail.meals_amt)));
                            // When the food list is null or empty, nothing is removed, so rows
                            // from an earlier load stay.
                            if (mMealInfo.food_info != null && mMealInfo.food_info.size() > 0) {
                                // Clears earlier rows so a reload does not add duplicates.
                                mList.removeAllViews();
                                for (StoreFood food : mMealInfo.food_info) {
                                    View listItemView = LayoutInflater.from(OrderMealDetailActivity.this)
                                            .inflate(R.layout.list_item_order_meal_detail_food_info, null);
                                    mList.addView(listItemView);
                                    TextView foodNameTv = (TextView) listItemView.findViewById(R.id.food_name_tv);
                                    TextView foodUnitPriceTv = (TextView) listItemView.findViewById(R.id.food_unit_price_tv);
                                    TextView foodQuantityTv = (TextView) listItemView.findViewById(R.id.food_quantity_tv);
                                    foodNameTv.setText(food.food_name);
                                    // Example: a food_price of 50 shows as "$50".
                                    foodUnitPriceTv.setText(new StringBuilder().append("$").append(food.food_price));
                                    foodQuantityTv.setText(String.valueOf(food.food_qty));
                                }
                            }
                        } else {
                            Tool.toastMsg(OrderMealDetailActivity.this, result.message);
                            // On failure the server message is shown, and the store name and total
                            // are reset to empty and 0; food rows already in the list are left as
                            // they are.
                            mStoreNameTv.setText(getString(R.string.order_meal_store_name_format, ""));
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_today_total_amount,
                                    0)));
                        }
                    }
                });
    }

    /**
     * Deletes the order identified by the same school, target, date and type keys that init uses.
     */
    private void deleteOrderDetail() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .deleteSimsMealsOrderDetail(getUser_2().schoolId,
                        mMsgTarget.targetId,
                        mMealDate,
                        mMealType,
                        getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        if (result == null) return;
                        // Only a successful result shows the toast and calls finish(); otherwise
                        // the server message is shown and the screen stays open.
                        if (!result.success) {
                            Tool.toastMsg(OrderMealDetailActivity.this, result.message);
                            return;
                        }
                        Tool.toastMsg(OrderMealDetailActivity.this, getString(R.string.order_meal_order_deleted_successfully));
                        finish();
                    }
                });
    }

    private void showDeleteDialog() {
        mDeleteDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_order_meal_delete, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CommonDialogStyle).create();
        // AlertDialog installs its own layout when first shown, so the custom layout is set on the
        // window after show(). The buttons are then looked up inside that layout.
        dialog.show();
        dialog.getWindow().setContentView(mDeleteDialog);
        Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) dialog.findViewById(R.id.dialog_confirm_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request only starts here; its result arrives later, after the dialog
                // is already dismissed.
                deleteOrderDetail();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_btn:
                onBackPressed();
                break;
            case R.id.modify_order_btn:
                // Passes the same date, type and target extras to the edit screen, plus mMealInfo
                // under a literal key. finish() then removes this detail screen from the back
                // stack.
                Intent intent = new Intent(OrderMealDetailActivity.this, OrderMealActivity.class);
                intent.putExtra(ORDER_MEAL_DATE, mMealDate);
                intent.putExtra(ORDER_MEAL_TYPE, mMealType);
                intent.putExtra(ORDER_MEAL_MSG_TARGET, mMsgTarget);
                intent.putExtra("ORDER_MEAL_MEAL_INFO", mMealInfo);
                startActivity(intent);
                finish();
                break;
            case R.id.delete_order_btn:
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Runs before onNewIntent, which sets listeners and text on these fields.
        mHeaderLeftBtn = (Button) findViewById(R.id.header_left_btn);
        mDateTv = (TextView) findViewById(R.id.order_date_tv);
        mMealTypeTv = (TextView) findViewById(R.id.order_type_tv);
        mStoreNameTv = (TextView) findViewById(R.id.store_name_tv);
        mTotalAmtTv = (TextView) findViewById(R.id.order_total_amount_tv);
        mList = (LinearLayout) findViewById(R.id.order_detail_list_ll);
        mModifyBtn = (Button) findViewById(R.id.modify_order_btn);
        mDeleteBtn = (Button) findViewById(R.id.delete_order_btn);
    }

}
