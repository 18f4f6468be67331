/*
 * Shows a school-wide summary of meal orders per class for a chosen date and meal type. The date
 * comes from a Calendar that starts at the current time and is changed with a date picker. The
 * meal type comes from a spinner that maps the lunch and dinner labels to "M02" and "M03". A date
 * change, a spinner selection, pull-to-refresh, or onResume after the first selection calls
 * refreshList. That method fetches the summary and fills both the list header (store, phone,
 * student count, total, food tallies) and the adapter's class rows. Tapping a class row or its
 * receive button opens OrderMealReceivedActivity with that class's data.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.OrderMealOverviewAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassMealsOverview;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsMealsOrderSchoolSummary;
import com.nordemex.mobile.isai.appbabyschool.vo.StoreFood;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 叫餐系統 - 班級訂餐總覽
 */
public class OrderMealOverviewActivity extends BaseActivity {

    /**
     * Extra key for the MsgTarget; its targetId is sent with every summary request and forwarded
     * to the received screen.
     */
    public static final String ORDER_MEAL_MSG_TARGET = "ORDER_MEAL_MSG_TARGET";

    /**
     * Time of the last pull-to-refresh in milliseconds; 0 means none yet, which the touch handler
     * shows as "just now".
     */
    private long mLastRefreshTime;

    /**
     * Becomes true once the spinner reports a selection, which also sets mMealType; onResume
     * refetches only after that.
     */
    private boolean mNeedInit;

    private OrderMealOverviewAdapter mOrderMealOverviewAdapter;

    private TextView mDateTv;

    private LinearLayout mCalendarBtn;

    private Calendar mCalendar;

    private Spinner mMealTypeSp;

    private XListView mClassList;

    private String mMealType;

    /**
     * Spinner labels: lunch at position 0 and dinner at position 1.
     */
    private String[] mMealTypeList;

    /**
     * Food tallies from the last successful summary; it may become null if the server sends none.
     */
    private List<StoreFood> mFoodList;

    private MsgTarget mMsgTarget;

    private TextView mStoreNameTv, mPhoneNumTv, mStudCountTv, mTotalAmtTv;

    private LinearLayout mFoodListLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_meal_overview);
        initView();
        setHeaderTitle(getString(R.string.order_meal_overview_title));
        hiddenHeaderRightBtn();
        // mCalendar must exist before onNewIntent, which formats it into the date text.
        mFoodList = new ArrayList<>();
        mCalendar = Calendar.getInstance();
        mCalendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(OrderMealOverviewActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, month);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mDateTv.setText(Tool.formatDate(mCalendar.getTime()));
                        // Picking a date fetches the summary for it immediately.
                        refreshList();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mDateTv = (TextView) findViewById(R.id.date_tv);
        mCalendarBtn = (LinearLayout) findViewById(R.id.calendar_btn);
        mMealTypeSp = (Spinner) findViewById(R.id.meal_type_sp);
        mClassList = (XListView) findViewById(R.id.class_order_list);
        // The summary header is a separate view added to the list, before onNewIntent sets the
        // adapter. refreshList updates the text views kept from it.
        View listHeaderView = View.inflate(this, R.layout.inc_order_meal_class_overview_subject, null);
        mStoreNameTv = (TextView) listHeaderView.findViewById(R.id.store_name_tv);
        mPhoneNumTv = (TextView) listHeaderView.findViewById(R.id.store_phone_number_tv);
        mStudCountTv = (TextView) listHeaderView.findViewById(R.id.order_student_count_tv);
        mFoodListLl = (LinearLayout) listHeaderView.findViewById(R.id.store_food_list);
        mTotalAmtTv = (TextView) listHeaderView.findViewById(R.id.total_amount_tv);
        mClassList.addHeaderView(listHeaderView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The target is read again from each intent.
        mMsgTarget = (MsgTarget) intent.getSerializableExtra(ORDER_MEAL_MSG_TARGET);
        mDateTv.setText(Tool.formatDate(mCalendar.getTime()));
        mMealTypeList = new String[]{getString(R.string.order_meal_lunch_type), getString(R.string.order_meal_dinner_type)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.order_meal_meals_type_spinner_item, R.id.student_name_tv, mMealTypeList);
        adapter.setDropDownViewResource(R.layout.order_meal_meals_type_spinner_dropdown_item);
        mMealTypeSp.setAdapter(adapter);
        mMealTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String mealType = (String) parent.getItemAtPosition(position);
                // Example: choosing the lunch label sets "M02" and the dinner label sets "M03";
                // any other text leaves mMealType unchanged.
                if (mealType.equals(getString(R.string.order_meal_lunch_type))) {
                    mMealType = "M02";
                } else if (mealType.equals(getString(R.string.order_meal_dinner_type))) {
                    mMealType = "M03";
                }
                refreshList();
                // After the first selection, later onResume calls refetch so returning from
                // another screen shows current data.
                mNeedInit = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both the receive button and a row tap open the same received screen for that class.
        mOrderMealOverviewAdapter = new OrderMealOverviewAdapter(this, new OrderMealOverviewAdapter.Callback() {
            @Override
            public void onReceiveBtnClick(int position, ClassMealsOverview classMealsOverview) {
                goClassReceivedIntent(classMealsOverview);
            }

            @Override
            public void showOrderDetail(int position, ClassMealsOverview classMealsOverview) {
                goClassReceivedIntent(classMealsOverview);
            }
        });
        mClassList.setAdapter(mOrderMealOverviewAdapter);
        // Load-more is disabled; if it were triggered, onLoadMore would simply refetch.
        mClassList.setPullLoadEnable(false);
        mClassList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long date = System.currentTimeMillis();
                    // Example: a refresh 150,000 ms ago gives 150000 / 60000 = 2 minutes in the
                    // "minutes ago" text; under one minute, or no refresh yet, shows "just now".
                    if (mLastRefreshTime != 0 && date - mLastRefreshTime >= DateUtils.MINUTE_IN_MILLIS) {
                        mClassList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (date - mLastRefreshTime) / DateUtils.MINUTE_IN_MILLIS));
                    } else {
                        mClassList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false lets the list still handle the touch for scrolling and
                // pull-to-refresh.
                return false;
            }
        });
        mClassList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The time is recorded when the refresh starts, not when the response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList();
            }
        });
    }

    private void refreshList() {
        // The request date is eight digits: four-digit year, then two-digit month and two-digit
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        String newDate = sdf.format(mCalendar.getTime());
        ApiHelper.getApiService()
                .getSimsMealsOrderSchoolSummary(getUser_2().schoolId,
                        mMsgTarget.targetId,
                        0L,
                        newDate,
                        mMealType,
                        getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsMealsOrderSchoolSummary>>(getApplicationContext(), true) {
                    // Completion stops the pull and load-more indicators through onLoad.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(RequestResult<SimsMealsOrderSchoolSummary> result) {
                        if (result == null) return;
                        if (result.success) {
                            // The class rows are replaced on every successful response, even when
                            // the food list is empty.
                            mFoodList = result.content.foodlist;
                            mOrderMealOverviewAdapter.setData(result.content.classlist, mMealType);
                            mStoreNameTv.setText(getString(R.string.order_meal_store_name_format, result.content.restr_name));
                            mPhoneNumTv.setText(getString(R.string.order_meal_class_overview_phone_number, result.content.con_tel_1));
                            mStudCountTv.setText(getString(R.string.order_meal_class_overview_order_count, result.content.meals_stud_count));
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_class_overview_total_amount, result.content.meals_amt)));
                            if (mFoodList != null && mFoodList.size() > 0) {
                                mFoodListLl.setVisibility(View.VISIBLE);
                                mFoodListLl.removeAllViews();
                                for (int i = 0; i < mFoodList.size(); i++) {
                                    TextView foodNameTv = new TextView(OrderMealOverviewActivity.this);
                                    // The left padding is 20dp converted to pixels; the right
                                    // padding is 10 raw pixels.
                                    foodNameTv.setPadding(Tool.transDP2PX(OrderMealOverviewActivity.this, 20.0F), 0, 10, 0);
                                    foodNameTv.setTextColor(Color.BLACK);
                                    foodNameTv.setTextSize(16);
                                    // Each tally line reads: food name, a full-width colon, the
                                    // quantity, then " 個".
                                    foodNameTv.setText(TextUtils.concat(mFoodList.get(i).food_name, "：", String.valueOf(mFoodList.get(i).qty), " 個"));
                                    mFoodListLl.addView(foodNameTv);
                                }
                            } else {
                                // With no foods, the tally area is hidden, the store name and
                                // phone are blanked, and "no data" is shown. The student count and
                                // total keep the server's values.
                                mFoodListLl.setVisibility(View.GONE);
                                mStoreNameTv.setText(getString(R.string.order_meal_store_name_format, ""));
                                mPhoneNumTv.setText(getString(R.string.order_meal_class_overview_phone_number, ""));
                                Tool.toastMsg(OrderMealOverviewActivity.this, R.string.no_data);
                            }
                        }
                    }
                });
    }

    /**
     * Opens the received screen with the class name, its meals list (cast because putExtra takes a
     * Serializable), the target, and the class's people count.
     */
    private void goClassReceivedIntent(ClassMealsOverview classMealsOverview) {
        Intent intent = new Intent(this, OrderMealReceivedActivity.class);
        intent.putExtra("CLASS_NAME", classMealsOverview.class_name);
        intent.putExtra("ORDER_MEAL_MEALS_LIST", (Serializable) classMealsOverview.mealslist);
        intent.putExtra("ORDER_MEAL_MSG_TARGET", mMsgTarget);
        intent.putExtra("ORDER_MEAL_CLASS_ORDER_COUNT", classMealsOverview.people_count);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on return only after a meal type has been selected.
        if (mNeedInit) {
            refreshList();
        }
    }

    /**
     * Stops both list indicators; here it is called only from the subscriber's onCompleted.
     */
    protected void onLoad() {
        mClassList.stopRefresh();
        mClassList.stopLoadMore();
    }

}
