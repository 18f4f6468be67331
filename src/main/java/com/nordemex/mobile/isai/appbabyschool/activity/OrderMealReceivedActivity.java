/*
 * Shows one class's meal orders with a received toggle on each row. The caller passes the class
 * name, the order count, the meal list and a target through intent extras. onNewIntent reads them,
 * fills the header views, builds a fresh adapter and hands it the list. Pull-to-refresh only sets
 * that same list again from memory. Tapping a row's button flips its is_claim flag, redraws the
 * list and posts the new state with the target's id, the school id and the token.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.OrderMealReceivedListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.OrderMeal;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 受領状況画面
 */
public class OrderMealReceivedActivity extends BaseActivity {

    /**
     * Intent extra keys. Callers must put their values under these names, with the meal list and
     * the target as Serializable.
     */
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String ORDER_MEAL_CLASS_ORDER_COUNT = "ORDER_MEAL_CLASS_ORDER_COUNT";
    public static final String ORDER_MEAL_MEALS_LIST = "ORDER_MEAL_MEALS_LIST";
    public static final String ORDER_MEAL_MSG_TARGET = "ORDER_MEAL_MSG_TARGET";
    private OrderMealReceivedListAdapter mOrderMealReceivedListAdapter;
    private TextView mCountTv;
    private TextView mClassNameTv;
    private XListView mReceivedList;
    /**
     * Wall-clock milliseconds of the last pull-to-refresh. It stays 0 until the first refresh, and
     * while it is 0 the header shows the just-now text.
     */
    private long mLastRefreshTime;
    private List<OrderMeal> mMealsList;
    private MsgTarget mMsgTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_meal_received_avtivity);
        initView();
        // Sends the launching intent through the same setup used for re-delivered intents.
        // initView must run first because onNewIntent writes to the views it looks up.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setHeaderTitle(getString(R.string.order_meal_class_received_title));
        hiddenHeaderRightBtn();

        String className = intent.getStringExtra(CLASS_NAME);
        // Unchecked casts. A missing extra leaves the list or the target null, and the target is
        // dereferenced in the button callback below.
        mMealsList = (List<OrderMeal>) intent.getSerializableExtra(ORDER_MEAL_MEALS_LIST);
        mMsgTarget = (MsgTarget) intent.getSerializableExtra(ORDER_MEAL_MSG_TARGET);
        // Defaults to 0 when the extra is absent.
        int classOrderCount = intent.getIntExtra(ORDER_MEAL_CLASS_ORDER_COUNT, 0);
        mClassNameTv.setText(className);
        mCountTv.setText(getString(R.string.order_meal_class_overview_order_count, classOrderCount));

        // A new adapter and new listeners are built on every intent, replacing any set by an
        // earlier one.
        mOrderMealReceivedListAdapter = new OrderMealReceivedListAdapter(this, mOrderMealReceivedListAdapterCallback);
        mReceivedList.setAdapter(mOrderMealReceivedListAdapter);
        mReceivedList.setPullLoadEnable(false);
        mReceivedList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        long currentTime = System.currentTimeMillis();
                        // Before the pull header shows, its label is set from the time since the
                        // last refresh, in whole minutes: 150000 ms elapsed gives 150000 / 60000 =
                        // 2. Before the first refresh, or with less than a minute elapsed, it
                        // shows the just-now text.
                        if (mLastRefreshTime != 0 && (currentTime - mLastRefreshTime) >= 60 * 1000) {
                            mReceivedList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (currentTime - mLastRefreshTime) / (60 * 1000)));
                        } else {
                            mReceivedList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles the pull.
                return false;
            }
        });
        mReceivedList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // No network call is made here. The list is set again from the extras, and the
                // refresh state is stopped right away.
                refreshList();
                mLastRefreshTime = System.currentTimeMillis();
                mReceivedList.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                refreshList();
                mReceivedList.stopLoadMore();
            }
        });
        refreshList();
    }

    /**
     * Hands the adapter the meal list taken from the intent.
     */
    private void refreshList() {
        mOrderMealReceivedListAdapter.setData(mMealsList);
    }


    @Override
    public void initView() {
        super.initView();
        mClassNameTv = (TextView) findViewById(R.id.class_name_tv);
        mCountTv = (TextView) findViewById(R.id.order_count_tv);
        mReceivedList = (XListView) findViewById(R.id.order_meal_received_list);
    }

    private OrderMealReceivedListAdapter.Callback mOrderMealReceivedListAdapterCallback = new OrderMealReceivedListAdapter.Callback() {
        @Override
        public void onReceivedBtnClick(int position, OrderMeal orderMeal) {
            //受領ボタンを押すと状態が変わる
            orderMeal.is_claim = !orderMeal.is_claim;
            // The flag was already flipped locally, before any request. This redraw shows the new
            // state, and the response below only decides which toast appears.
            mOrderMealReceivedListAdapter.notifyDataSetChanged();
            showProgressDialog(R.string.loading);

            // The body carries the toggled is_claim for this meal number. It is keyed by the
            // target's id as userId, plus the logged-in user's school id and token.
            BodyParam.SimsMealsOrderSchoolSummary body = new BodyParam.SimsMealsOrderSchoolSummary();
            body.userId = mMsgTarget.targetId;
            body.schoolId = getUser_2().schoolId;
            body.meals_no = orderMeal.meals_no;
            body.is_claim = orderMeal.is_claim;
            body.apiToken = getUser_2().apiToken.token;

            ApiHelper.getApiService().postMealsOrderSchoolSummary(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                        @Override
                        public void onNext(RequestResult<String> stringRequestResult) {
                            // A null result ends the handler without any toast.
                            if (stringRequestResult == null) {
                                return;
                            }
                            if (stringRequestResult.success) {
                                // Success shows the save string. Failure shows the message
                                // returned by the server.
                                Tool.toastMsg(OrderMealReceivedActivity.this, R.string.save);
                            } else {
                                Tool.toastMsg(OrderMealReceivedActivity.this, stringRequestResult.message);
                            }
                        }
                    });
        }
    };
}
