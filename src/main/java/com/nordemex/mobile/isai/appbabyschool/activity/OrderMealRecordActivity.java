/*
 * Shows either one day's meal orders or a month's meal record for a student, chosen by a boolean
 * extra. onNewIntent parses the date extra with a pattern that matches the mode, stores it in
 * mCalendar and keeps that pattern in sdf. Both request methods use sdf to format the date they
 * send. Day mode hides the month controls and loads once. Month mode fills a student spinner, lets
 * the previous and next buttons move mCalendar by one month, and reloads when the month or the
 * student changes. Each response rebuilds mList by inflating one row per meal, with nested rows
 * for its foods.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.OrderMealFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MealMonthRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.MealMonthRecordModel;
import com.nordemex.mobile.isai.appbabyschool.vo.MealsOrderRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.OrderMeal;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.StoreFood;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 注文記録・月間記録の共通Activity
 */
public class OrderMealRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container that both modes fill with inflated record rows.
     */
    private LinearLayout mList;
    private TextView mMealDateTv;
    public static final String EXTRA_NAME_SHOW_MONTH_RECORD = "EXTRA_NAME_SHOW_MONTH_RECORD";
    public static final String EXTRA_NAME_ORDER_MEAL_DATE = "EXTRA_NAME_ORDER_MEAL_DATE";
    public static final String EXTRA_NAME_ORDER_MEAL_USER_ID = "EXTRA_NAME_ORDER_MEAL_USER_ID";
    public static final String EXTRA_NAME_STUDENT_LIST = "EXTRA_NAME_STUDENT_LIST";
    /**
     * The selected day or month. The month buttons move it, and every request formats it through
     * sdf.
     */
    private Calendar mCalendar;

    private LinearLayout mDayRecordLl;
    private TextView mTotalAmtTv;
    private LinearLayout mMonthRecordLl;
    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;
    private Spinner mStudSp;
    private TextView mMonthAmtTv;

    /**
     * Student whose records are requested. It is set from the extra and, in month mode, replaced
     * by the spinner's choice.
     */
    private Long mUserId;

    /**
     * Replaced in onNewIntent by the yyyyMM or yyyyMMdd pattern before any request formats with
     * it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_meal_record);
        initView();
        // Views are looked up first because onNewIntent writes to them. The launch intent then
        // follows the same path as later intents.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mMealDateTv = (TextView) findViewById(R.id.order_date_tv);
        mList = (LinearLayout) findViewById(R.id.meal_list);
        mDayRecordLl = (LinearLayout) findViewById(R.id.day_record_ll);
        mTotalAmtTv = (TextView) findViewById(R.id.order_total_amount_tv);
        mMonthRecordLl = (LinearLayout) findViewById(R.id.month_record_ll);
        mPrevBtn = (ImageButton) findViewById(R.id.prev_btn);
        mNextBtn = (ImageButton) findViewById(R.id.next_btn);
        mStudSp = (Spinner) findViewById(R.id.student_sp);
        mMonthAmtTv = (TextView) findViewById(R.id.month_meals_amount_tv);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hiddenHeaderRightBtn();
        boolean showMonthlyRecord = intent.getBooleanExtra(EXTRA_NAME_SHOW_MONTH_RECORD, false);

        String date = intent.getStringExtra(EXTRA_NAME_ORDER_MEAL_DATE);
        // Defaults to 0 when the extra is absent.
        mUserId = intent.getLongExtra(EXTRA_NAME_ORDER_MEAL_USER_ID, 0);
        // This pattern parses the incoming date and later formats the request date. A month-mode
        // extra must therefore look like yyyyMM and a day-mode one like yyyyMMdd.
        sdf = new SimpleDateFormat(showMonthlyRecord ? "yyyyMM" : "yyyyMMdd", Locale.getDefault());
        Date d = new Date();
        try {
            // On a ParseException, d keeps the current time set above, so the screen falls back to
            // today or the current month.
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mCalendar = Calendar.getInstance();
        mCalendar.setTime(d);
        if (!showMonthlyRecord) {
            //注文記録
            setHeaderTitle(getString(R.string.order_meal_order_record_title));
            SimpleDateFormat displaySdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            // The header shows the original string, reformatted from the parse pattern to slash
            // form by Tool.formatStrDate.
            mMealDateTv.setText(Tool.formatStrDate(sdf, displaySdf, date));
            mDayRecordLl.setVisibility(View.VISIBLE);
            mMonthRecordLl.setVisibility(View.GONE);

            // Day mode has no paging. The buttons are hidden and their listeners cleared in case
            // an earlier intent set them.
            mPrevBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
            mPrevBtn.setOnClickListener(null);
            mNextBtn.setOnClickListener(null);
            getOrderDayRecord();
        } else {
            //月間記録
            setHeaderTitle(getString(R.string.order_meal_month_record_title));
            SimpleDateFormat displaySdf = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
            mMealDateTv.setText(Tool.formatStrDate(sdf, displaySdf, date));
            List<MsgTarget> studentList = (List<MsgTarget>) intent.getSerializableExtra(EXTRA_NAME_STUDENT_LIST);

            mDayRecordLl.setVisibility(View.GONE);
            mMonthRecordLl.setVisibility(View.VISIBLE);
            mPrevBtn.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.VISIBLE);
            mPrevBtn.setOnClickListener(this);
            mNextBtn.setOnClickListener(this);
            // Raw ArrayAdapter over the student targets. Each row's text is the item's toString,
            // shown in student_name_tv.
            ArrayAdapter studentOverviewArrayAdapter = new ArrayAdapter<>(this, R.layout.order_meal_spinner_item, R.id.student_name_tv, studentList);
            studentOverviewArrayAdapter.setDropDownViewResource(R.layout.order_meal_spinner_dropdown_item);
            mStudSp.setAdapter(studentOverviewArrayAdapter);
            // Starts on the index held in OrderMealFragment.selStudIndex. The false argument turns
            // off the selection animation.
            mStudSp.setSelection(OrderMealFragment.selStudIndex, false);
            mStudSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    MsgTarget msgTarget = (MsgTarget) adapterView.getItemAtPosition(i);
                    // Picking a student swaps in that student's id and reloads the month currently
                    // shown.
                    mUserId = msgTarget.targetId;
                    getOrderMonthRecord();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            if (studentList != null && studentList.size() == 1) {
                //児童が一名しかいない場合、クリックできなくする
                mStudSp.setBackground(null);
                // This listener returns true, so it consumes every touch and the spinner never
                // opens its dropdown. A null list, or one with more students, keeps the spinner
                // usable.
                mStudSp.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }

            // Initial load for the month parsed from the extra, using the id from the extra.
            getOrderMonthRecord();
        }
    }

    /**
     * Fetches one day's orders for mUserId. The date sent is mCalendar formatted with the yyyyMMdd
     * pattern held in sdf.
     */
    private void getOrderDayRecord() {
        ApiHelper.getApiService().getSimsMealsOrderRecord(getUser_2().schoolId, mUserId, sdf.format(mCalendar.getTime()),
                getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<MealsOrderRecord>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<MealsOrderRecord> mealsOrderRecordRequestResult) {
                        // On success, the total shows meals_month_amt from the response and one
                        // row is inflated per meal. A null or empty meal list only shows a toast,
                        // and mList keeps its current rows.
                        if (mealsOrderRecordRequestResult.success) {
                            List<OrderMeal> orderMealList = mealsOrderRecordRequestResult.content.meals;
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_total_amount, mealsOrderRecordRequestResult.content.meals_month_amt)));
                            if (orderMealList != null && orderMealList.size() > 0) {
                                mList.removeAllViews();
                                for (OrderMeal meal : orderMealList) {
                                    View recordView = LayoutInflater.from(OrderMealRecordActivity.this).inflate(R.layout.list_item_order_record_meals, null);
                                    mList.addView(recordView);
                                    TextView mealsTypeTv = (TextView) recordView.findViewById(R.id.meals_type_tv);
                                    TextView storeNameTv = (TextView) recordView.findViewById(R.id.store_name_tv);
                                    LinearLayout storeFoodListLl = (LinearLayout) recordView.findViewById(R.id.store_food_list);
                                    // Meal code M02 picks the lunch label and badge. Every other
                                    // code gets the dinner ones.
                                    mealsTypeTv.setText(meal.code_meals.equals("M02") ? R.string.order_meal_lunch_type : R.string.order_meal_dinner_type);
                                    mealsTypeTv.setBackgroundResource(meal.code_meals.equals("M02") ? R.drawable.order_meal_type_lunch : R.drawable.order_meal_type_dinner);
                                    storeNameTv.setText(getString(R.string.order_meal_store_name_format, meal.rest_name));
                                    // Each meal's foods go into that meal's own nested container:
                                    // one inflated row per food showing its name, its price with a
                                    // $ prefix, and its quantity.
                                    if (meal.foods != null && meal.foods.size() > 0) {
                                        storeFoodListLl.removeAllViews();
                                        for (StoreFood food : meal.foods) {
                                            View foodView = LayoutInflater.from(OrderMealRecordActivity.this).inflate(R.layout.list_item_order_meal_detail_food_info, null);
                                            storeFoodListLl.addView(foodView);
                                            TextView foodNameTv = (TextView) foodView.findViewById(R.id.food_name_tv);
                                            TextView foodUnitPriceTv = (TextView) foodView.findViewById(R.id.food_unit_price_tv);
                                            TextView foodQuantityTv = (TextView) foodView.findViewById(R.id.food_quantity_tv);
                                            foodNameTv.setText(food.food_name);
                                            foodUnitPriceTv.setText("$" + food.food_price);
                                            foodQuantityTv.setText(String.valueOf(food.food_qty));
                                        }
                                    }
                                }
                            } else {
                                Tool.toastMsg(OrderMealRecordActivity.this, R.string.order_meal_no_order_record);
                            }
                        } else {
                            // On failure, the total reads 0 and the server's message is shown as a
                            // toast.
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_total_amount, 0)));
                            Tool.toastMsg(OrderMealRecordActivity.this, mealsOrderRecordRequestResult.message);
                        }
                    }
                });
    }

    /**
     * Fetches the month record. Only month-mode paths call this, so sdf is yyyyMM here and the
     * request key is mCalendar's year and month.
     */
    private void getOrderMonthRecord() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getSimsMonthMealRecord(getUser_2().schoolId, mUserId, sdf.format(mCalendar.getTime()),
                getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<MealMonthRecordModel>>(this, true) {
                    @Override
                    public void onNext(RequestResult<MealMonthRecordModel> mealMonthRecord) {
                        if (mealMonthRecord.success) {
                            // The month total comes from meals_month_amt and passes through
                            // Html.fromHtml, so markup in the string resource is rendered.
                            int totalAmounts = mealMonthRecord.content.meals_month_amt;
                            mMonthAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_current_month_meals_amount_tv, totalAmounts)));
                            List<MealMonthRecord> monthRecordList = mealMonthRecord.content.meals;
                            // Cleared before the empty check, so a month with no records leaves
                            // the list blank.
                            mList.removeAllViews();
                            if (monthRecordList != null && monthRecordList.size() > 0) {
                                // One row per meal type, labelled with its description; code M02
                                // picks the lunch badge and any other code the dinner one. Its
                                // food rows each show a date, a name, a $ price and a quantity.
                                for (MealMonthRecord monthRecord : monthRecordList) {
                                    View recordView = View.inflate(OrderMealRecordActivity.this, R.layout.list_item_meal_month_record, null);
                                    TextView mealTypeTv = (TextView) recordView.findViewById(R.id.meals_type_tv);
                                    LinearLayout foodList = (LinearLayout) recordView.findViewById(R.id.food_list);

                                    mealTypeTv.setText(monthRecord.desc_meals);
                                    mealTypeTv.setBackgroundResource(monthRecord.code_meals.equals("M02") ? R.drawable.order_meal_type_lunch : R.drawable.order_meal_type_dinner);

                                    for (StoreFood foodInfo : monthRecord.foods) {
                                        View foodView = View.inflate(OrderMealRecordActivity.this, R.layout.list_item_order_food_list, null);
                                        TextView dateTv = (TextView) foodView.findViewById(R.id.date_tv);
                                        TextView foodNameTv = (TextView) foodView.findViewById(R.id.food_name_tv);
                                        TextView foodUnitPriceTv = (TextView) foodView.findViewById(R.id.food_unit_price_tv);
                                        TextView foodQuantityTv = (TextView) foodView.findViewById(R.id.food_quantity_tv);
                                        dateTv.setText(foodInfo.meal_date);
                                        foodNameTv.setText(foodInfo.food_name);
                                        foodUnitPriceTv.setText("$" + foodInfo.food_price);
                                        foodQuantityTv.setText(String.valueOf(foodInfo.food_qty));
                                        foodList.addView(foodView);
                                    }
                                    // The row is attached only after all of its food rows have
                                    // been added.
                                    mList.addView(recordView);
                                }
                            }
                        } else {
                            // On failure the amount reads 0 but no message is shown, and the rows
                            // are cleared so the previous month's rows do not stay on screen.
                            mMonthAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_current_month_meals_amount_tv, 0)));
                            mList.removeAllViews();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only month mode registers this listener, for the previous and next buttons. The label is
        // formatted straight from mCalendar rather than from the original extra.
        SimpleDateFormat displaySdf = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
        switch (view.getId()) {
            case R.id.prev_btn:
                // Calendar.add carries over into the year, so going back from January lands on
                // December of the year before. The request that follows sends the new yyyyMM.
                mCalendar.add(Calendar.MONTH, -1);
                mMealDateTv.setText(displaySdf.format(mCalendar.getTime()));
                getOrderMonthRecord();
                break;
            case R.id.next_btn:
                mCalendar.add(Calendar.MONTH, 1);
                mMealDateTv.setText(displaySdf.format(mCalendar.getTime()));
                getOrderMonthRecord();
                break;
        }
    }
}
