/*
 * Shows a month calendar of meal orders, either for a parent's chosen child or for the signed-in
 * teacher, and sends taps on days and buttons to the order, detail, record, deposit and overview
 * screens. onActivityCreated wires the listeners and calendar callbacks. onResume then either
 * loads the child list first (parents, until a non-empty list arrives) or calls init directly.
 * init fetches the order status for mMsgTarget and mSelMonth and fills the summary labels. Month
 * changes come either from the prev/next buttons, which move mCurCalendar, clear mIsScroll and
 * have init scroll the calendar after the fetch, or from swiping, whose callback reloads only
 * while mIsScroll is true.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.haibin.calendarview.CalendarView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealDepositRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealOverviewActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderMealRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CustomMonthView;
import com.nordemex.mobile.isai.appbabyschool.view.CustomWeekBar;
import com.nordemex.mobile.isai.appbabyschool.vo.MealInfo;
import com.nordemex.mobile.isai.appbabyschool.vo.MealsOrderStatus;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderMealFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Spinner position of the student last chosen; only the spinner's selection listener writes
     * it.
     */
    public static int selStudIndex = 0;
    /**
     * Set in onActivityCreated from userLevel <= LEVEL_PARENT. Together with mEnableParentOrder it
     * decides whether future days open in ordering mode or read-only.
     */
    public static boolean mIsParent = false;
    /**
     * Copied from is_parent_order_meal on every successful status response, so it reflects the
     * month loaded last.
     */
    public static boolean mEnableParentOrder = false;
    /**
     * Replaced by the content of each successful getMealsOrderStatus response; it starts as an
     * empty instance so reads before the first response do not hit null.
     */
    public static MealsOrderStatus mMealsOrderStatus = new MealsOrderStatus();

    private BaseActivity mBaseActivity;
    private Button mHeaderLeftBtn;
    private LinearLayout mParentLi;
    private TextView mStudentNameTv;
    private Spinner mStudentSp;
    private TextView mCurrentMealsAmtTv;
    private TextView mCurrentDepositAmtTv;
    private LinearLayout mCurrentDepositAmtView;
    private TextView mBalanceTv;
    private LinearLayout mBalanceView;
    private LinearLayout mTeacherLi;
    private TextView mTeacherTv;
    private TextView mPayableAmtTv;
    private TextView mPaidAmtTv;
    private TextView mUnPaidAmtTv;
    private TextView mTotalUnPaidAmtTv;
    private LinearLayout mDepositRecordBtn;
    private LinearLayout mOrderRecordBtn;
    private CalendarView mCalendar;
    private FrameLayout mPrevBtn;
    private FrameLayout mNextBtn;
    private TextView mMonthTv;
    private Button mOverViewBtn;

    /**
     * Three formats: sdf builds the month label, sdf1 builds the four-digit-year plus
     * two-digit-month key sent to the API, and sdf2 builds the day key passed to the order
     * screens.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy  MMM", Locale.getDefault());
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM", Locale.getDefault());
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Month currently shown. Prev/next add or subtract a month, and a swipe resets it to day 1 of
     * the swiped month.
     */
    public Calendar mCurCalendar;

    /**
     * Month key in sdf1 form. It is empty until the first swipe or init, and init fills it from
     * mCurCalendar when empty.
     */
    private String mSelMonth;

    private User mUser;
    private MsgTarget mMsgTarget;
    private List<MsgTarget> mStudList;
    /**
     * True until getChildrenList receives a non-empty list; onResume uses it to choose between
     * loading the list and calling init.
     */
    private boolean mIsInit = true;
    /**
     * Cleared by prev/next so that the calendar's own month-change callback, fired when init later
     * scrolls, neither reloads nor resets the label a second time. That callback sets it back to
     * true.
     */
    private boolean mIsScroll = true;

    public static OrderMealFragment newInstance() {
        return new OrderMealFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_meal, container, false);
        mHeaderLeftBtn = view.findViewById(R.id.header_left_btn);
        mParentLi = view.findViewById(R.id.parent_ll);
        mStudentNameTv = view.findViewById(R.id.student_name_tv);
        mStudentSp = view.findViewById(R.id.student_list_spinner);
        mCurrentMealsAmtTv = view.findViewById(R.id.current_month_meals_amount_tv);
        mCurrentDepositAmtTv = view.findViewById(R.id.current_month_deposit_amount_tv);
        mBalanceTv = view.findViewById(R.id.deposit_balance_tv);
        mTeacherLi = view.findViewById(R.id.teacher_ll);
        mTeacherTv = view.findViewById(R.id.teacher_name_tv);
        mPayableAmtTv = view.findViewById(R.id.payable_amount_tv);
        mPaidAmtTv = view.findViewById(R.id.paid_amount_tv);
        mUnPaidAmtTv = view.findViewById(R.id.un_paid_amount_tv);
        mTotalUnPaidAmtTv = view.findViewById(R.id.total_un_paid_amount_tv);
        mDepositRecordBtn = view.findViewById(R.id.deposit_record_btn);
        mOrderRecordBtn = view.findViewById(R.id.order_record_btn);
        mCurrentDepositAmtView = view.findViewById(R.id.current_month_deposit_amount_ll);
        mBalanceView = view.findViewById(R.id.deposit_balance_ll);
        mCalendar = view.findViewById(R.id.calendar_view);
        mPrevBtn = view.findViewById(R.id.prev_btn);
        mNextBtn = view.findViewById(R.id.next_btn);
        mMonthTv = view.findViewById(R.id.month_tv);
        mOverViewBtn = view.findViewById(R.id.class_overview_btn);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = (BaseActivity) getActivity();
        setHeaderTitle(getString(R.string.title_fragment_order_meal));
        mHeaderLeftBtn.setBackgroundResource(R.drawable.order_meal_btn_header_left_bg);
        mUser = mBaseActivity.getUser_2();
        // Levels at or below LEVEL_PARENT count as parent; onResume uses the separate check >=
        // LEVEL_TEACHER to pick the teacher layout.
        mIsParent = mUser.userLevel <= User.LEVEL_PARENT;
        mMsgTarget = new MsgTarget();

        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mDepositRecordBtn.setOnClickListener(this);
        mOrderRecordBtn.setOnClickListener(this);
        mOverViewBtn.setOnClickListener(this);

        // Starts at the current moment; only its year and month matter for the keys and label.
        mCurCalendar = Calendar.getInstance();
        mCalendar.setCalendarItemHeight(Tool.transDP2PX(mBaseActivity, 75.0f));
        mCalendar.setWeekBar(CustomWeekBar.class);
        mMonthTv.setText(sdf.format(mCurCalendar.getTime()));
        // Fires on swipes and also on the scrolls init triggers after a button press, which is why
        // mIsScroll gates the reload here.
        mCalendar.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                if (mIsScroll) {
                    // The library gives a 1-based month, padded to two digits, so month 3 produces
                    // a key ending in "03"; the Calendar.set below subtracts 1 because
                    // java.util.Calendar months are 0-based.
                    mSelMonth = year + String.format(Locale.getDefault(), "%02d", month);
                    mCurCalendar.set(year, month - 1, 1);
                    try {
                        if (!TextUtils.isEmpty(mSelMonth)) {
                            // The label is rebuilt by parsing the new key back into a Date and
                            // formatting it with sdf.
                            mMonthTv.setText(sdf.format(sdf1.parse(mSelMonth)));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Type 0 asks init only to redraw the calendar after loading, since the
                    // calendar already shows the swiped month.
                    init(0);
                }
                // Reset on every call, so only the single month change following a button press is
                // skipped.
                mIsScroll = true;
            }
        });

        // Days without schemes do nothing. A past day opens the read-only dialog only if some
        // scheme's MealInfo has meals_state true. A future day opens the full dialog with its
        // schemes, unless the user is a parent without ordering rights, who gets the read-only
        // dialog under the same meals_state rule.
        mCalendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                List<com.haibin.calendarview.Calendar.Scheme> schemes = calendar.getSchemes();
                if (isHistoryDate(calendar) && schemes != null && schemes.size() > 0) { // 历史日期
                    for (com.haibin.calendarview.Calendar.Scheme scheme1 : schemes) {
                        // Every scheme's object is cast to MealInfo; the first one with
                        // meals_state true is enough to open the dialog.
                        if (((MealInfo) scheme1.getObj()).meals_state) {
                            showDialog(calendar, null);
                            break;
                        }
                    }
                } else if (!isHistoryDate(calendar) && schemes != null && schemes.size() > 0) { // 未来日期
                    if (mIsParent && !mEnableParentOrder) {
                        for (com.haibin.calendarview.Calendar.Scheme scheme1 : schemes) {
                            if (((MealInfo) scheme1.getObj()).meals_state) {
                                showDialog(calendar, null);
                                break;
                            }
                        }
                        // The return keeps parents without ordering rights from reaching the
                        // ordering dialog below.
                        return;
                    }
                    showDialog(calendar, schemes);
                }
            }
        });

        // Days outside the displayed month are intercepted, so tapping them reaches the empty
        // intercept-click callback rather than onCalendarSelect.
        mCalendar.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
                return !calendar.isCurrentMonth();
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {
            }
        });
    }

    /**
     * schemes is null only on the read-only paths. Those paths are always a past date or a parent
     * without ordering rights, so the condition further down sends them away from the loop that
     * reads schemes.
     */
    private void showDialog(final com.haibin.calendarview.Calendar calendar, List<com.haibin.calendarview.Calendar.Scheme> schemes) {
        View view = View.inflate(mBaseActivity, R.layout.dialog_order_meal, null);
        final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity, R.style.CommonDialogStyle).create();
        // The window's content is replaced after show(), and the findViewById calls below then
        // search that custom layout.
        dialog.show();
        dialog.getWindow().setContentView(view);
        ImageButton closeBtn = dialog.findViewById(R.id.close_btn);
        Button orderLunchBtn = dialog.findViewById(R.id.order_lunch_btn);
        Button orderDinnerBtn = dialog.findViewById(R.id.order_dinner_btn);
        Button orderFinishedBtn = dialog.findViewById(R.id.order_finished_btn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        orderLunchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the MealInfo set in the loop below whenever this button is enabled.
                // meals_state true means a meal exists for the day, so the detail screen opens;
                // otherwise the order screen opens. "M02" is the lunch code used in the loop.
                if (((MealInfo) v.getTag()).meals_state) {
                    goOrderMealDetailIntent(calendar, "M02");
                } else {
                    goOrderMealIntent(calendar, "M02");
                }
                dialog.dismiss();
            }
        });

        orderDinnerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the lunch button, using the dinner code "M03".
                if (((MealInfo) v.getTag()).meals_state) {
                    goOrderMealDetailIntent(calendar, "M03");
                } else {
                    goOrderMealIntent(calendar, "M03");
                }
                dialog.dismiss();
            }
        });

        orderFinishedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOrderMealRecordIntent(calendar);
                dialog.dismiss();
            }
        });

        // Read-only mode: both meal buttons are disabled and only the ordered-meals record stays
        // usable.
        if (isHistoryDate(calendar) || (mIsParent && !mEnableParentOrder)) {
            orderLunchBtn.setEnabled(false);
            orderDinnerBtn.setEnabled(false);
            orderFinishedBtn.setEnabled(true);
        } else {
            // Each scheme is matched by code_meals. is_exp true disables that meal's button and
            // gives it the disabled background. Otherwise the button gets the MealInfo as its tag
            // and is enabled. The record button is enabled on every pass, so any non-empty scheme
            // list enables it.
            for (int i = 0; i < schemes.size(); i++) {
                MealInfo mealInfo = (MealInfo) schemes.get(i).getObj();
                if (mealInfo.code_meals.equals("M02")) { // 午餐
                    if (!mealInfo.is_exp) {
                        orderLunchBtn.setTag(mealInfo);
                        orderLunchBtn.setEnabled(true);
                        orderLunchBtn.setBackgroundResource(R.drawable.order_meal_order_lunch_btn_bg);
                    } else {
                        orderLunchBtn.setEnabled(false);
                        orderLunchBtn.setBackgroundResource(R.drawable.order_meal_enable_order_meal);
                    }
                } else if (mealInfo.code_meals.equals("M03")) { // 晚餐
                    if (!mealInfo.is_exp) {
                        orderDinnerBtn.setTag(mealInfo);
                        orderDinnerBtn.setEnabled(true);
                        orderDinnerBtn.setBackgroundResource(R.drawable.order_meal_order_dinner_btn_bg);
                    } else {
                        orderDinnerBtn.setEnabled(false);
                        orderDinnerBtn.setBackgroundResource(R.drawable.order_meal_enable_order_meal);
                    }
                }
                orderFinishedBtn.setEnabled(true);
                orderFinishedBtn.setBackgroundResource(R.drawable.order_meal_ordered_meals_btn_bg);
            }
        }
    }

    /**
     * mIsInit is cleared only once a non-empty list arrives, so onResume fetches the list again
     * if this call fails. Later resumes go straight to init.
     */
    private void getChildrenList() {
        // Requests the targets for the user's school with the fixed argument 8 and the user's
        // token; results are delivered on the main thread because onNext touches views.
        ApiHelper.getApiService()
                .getMsgTarget(mUser.userId, mUser.schoolId, 8, mUser.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), true) {
                    @Override
                    public void onNext(List<MsgTarget> list) {
                        if (list == null || list.size() == 0)
                            return;
                        mStudList = list;
                        mIsInit = false;
                        // With a single child, the name label replaces the spinner and the month
                        // loads immediately.
                        if (mStudList.size() == 1) {
                            mStudentNameTv.setVisibility(View.VISIBLE);
                            mStudentNameTv.setText(mStudList.get(0).targetName);
                            mStudentSp.setVisibility(View.GONE);
                            mMsgTarget = mStudList.get(0);
                            init(0);
                        } else {
                            // With several children the list goes into the spinner. Android calls
                            // onItemSelected for the first item once the adapter is set, which
                            // gives the first load in this case; later picks reload for the chosen
                            // child.
                            ArrayAdapter<MsgTarget> adapter = new ArrayAdapter<MsgTarget>(getContext(), R.layout.order_meal_spinner_item, R.id.student_name_tv, mStudList);
                            adapter.setDropDownViewResource(R.layout.order_meal_spinner_dropdown_item);
                            mStudentSp.setAdapter(adapter);
                            mStudentSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    selStudIndex = position;
                                    mMsgTarget = (MsgTarget) adapterView.getItemAtPosition(position);
                                    init(0);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }
                    }
                });
    }

    /**
     * Passes the day as yyyyMMdd plus only the target's id, under EXTRA_NAME_ keys, unlike the two
     * order screens below, which pass the whole MsgTarget.
     */
    private void goOrderMealRecordIntent(com.haibin.calendarview.Calendar calendar) {
        String studDate = sdf2.format(calendar.getTimeInMillis());
        Intent intent = new Intent(mBaseActivity, OrderMealRecordActivity.class);
        intent.putExtra("EXTRA_NAME_ORDER_MEAL_DATE", studDate);
        intent.putExtra("EXTRA_NAME_ORDER_MEAL_USER_ID", mMsgTarget.targetId);
        startActivity(intent);
    }

    /**
     * Opens the ordering screen for one day and meal code; it is reached from the dialog when the
     * chosen meal's meals_state is false.
     */
    private void goOrderMealIntent(com.haibin.calendarview.Calendar calendar, String mealCodeId) {
        String studDate = sdf2.format(calendar.getTimeInMillis());
        Intent intent = new Intent(mBaseActivity, OrderMealActivity.class);
        intent.putExtra("ORDER_MEAL_DATE", studDate);
        intent.putExtra("ORDER_MEAL_TYPE", mealCodeId);
        intent.putExtra("ORDER_MEAL_MSG_TARGET", mMsgTarget);
        startActivity(intent);
    }

    /**
     * Same extras as goOrderMealIntent but opens the detail screen; it is reached when the meal's
     * meals_state is true.
     */
    private void goOrderMealDetailIntent(com.haibin.calendarview.Calendar calendar, String mealCodeId) {
        String studDate = sdf2.format(calendar.getTimeInMillis());
        Intent intent = new Intent(mBaseActivity, OrderMealDetailActivity.class);
        intent.putExtra("ORDER_MEAL_DATE", studDate);
        intent.putExtra("ORDER_MEAL_TYPE", mealCodeId);
        intent.putExtra("ORDER_MEAL_MSG_TARGET", mMsgTarget);
        startActivity(intent);
    }
    /**
     * type selects what happens once the response completes: 0 redraws the current month, 1
     * scrolls to the previous month and 2 to the next. Prev/next pass 1 or 2 after already moving
     * mCurCalendar and mSelMonth.
     */
    private void init(final int type) {
        if (TextUtils.isEmpty(mSelMonth)) {
            mSelMonth = sdf1.format(mCurCalendar.getTime());
        }
        // After a button press no swipe callback has updated the label, so it is set here from
        // mCurCalendar.
        if (!mIsScroll)
            mMonthTv.setText(sdf.format(mCurCalendar.getTime()));

        mBaseActivity.showProgressDialog(R.string.loading);
        // Teachers always view their own data, so the shared mMsgTarget is overwritten with the
        // user's id and name before the request.
        if (mUser.userLevel >= User.LEVEL_TEACHER) {
            mMsgTarget.targetId = mUser.userId;
            mMsgTarget.targetName = mUser.name;
        }
        ApiHelper.getApiService()
                .getMealsOrderStatus(mUser.schoolId, mMsgTarget.targetId, mSelMonth, mUser.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<MealsOrderStatus>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        // Scrolling waits for the data. The scroll itself fires onMonthChange
                        // while mIsScroll is false, so no second request is made.
                        super.onCompleted();
                        if (type == 1)
                            mCalendar.scrollToPre();
                        else if (type == 2)
                            mCalendar.scrollToNext();
                        if (type == 0)
                            mCalendar.update();
                    }

                    @Override
                    public void onNext(RequestResult<MealsOrderStatus> requestResult) {
                        if (requestResult == null)
                            return;
                        if (requestResult.success) {
                            // On success the status, the parent-order flag and the month view
                            // class are refreshed before onCompleted redraws or scrolls the
                            // calendar.
                            mMealsOrderStatus = requestResult.content;
                            mEnableParentOrder = mMealsOrderStatus.is_parent_order_meal;
                            // The calendar is given a view class, so this instance serves only to
                            // supply CustomMonthView's class.
                            CustomMonthView customMonthView = new CustomMonthView(mBaseActivity);
                            mCalendar.setMonthView(customMonthView.getClass());
                            // Parents see the month's meal total. The deposit rows and both record
                            // buttons are shown only when is_deposit is true, and nothing here
                            // hides them again for later months.
                            if (mUser.userLevel <= User.LEVEL_PARENT) {
                                mCurrentMealsAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_current_month_meals_amount_tv, mMealsOrderStatus.meals_month_amt)));
                                if (mMealsOrderStatus.is_deposit) {
                                    mCurrentDepositAmtView.setVisibility(View.VISIBLE);
                                    mBalanceView.setVisibility(View.VISIBLE);
                                    mCurrentDepositAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_current_month_deposit_amount_tv, mMealsOrderStatus.deposit_month_amt)));
                                    mBalanceTv.setText(Html.fromHtml(getString(R.string.order_meal_total_balance_amount_tv, mMealsOrderStatus.deposit_amt)));
                                    mDepositRecordBtn.setVisibility(View.VISIBLE);
                                    mOrderRecordBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Teachers see payable, paid, unpaid and total unpaid amounts, and
                                // the order-record button is hidden.
                                mTeacherTv.setText(Html.fromHtml(getString(R.string.order_meal_teacher_name, mMealsOrderStatus.use_name)));
                                mPayableAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_payable_amount, mMealsOrderStatus.meals_month_amt)));
                                mPaidAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_paid_amount, mMealsOrderStatus.deposit_month_amt)));
                                mUnPaidAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_un_paid_amount, mMealsOrderStatus.deposit_amt)));
                                mTotalUnPaidAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_total_un_paid_amount, mMealsOrderStatus.total_deposit_amt)));
                                mOrderRecordBtn.setVisibility(View.GONE);
                            }
                        } else {
                            // A failed result shows the server message and writes 0 into every
                            // amount label for both the parent and teacher layouts.
                            Tool.toastMsg(mBaseActivity, requestResult.message);
                            mCurrentMealsAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_current_month_meals_amount_tv, 0)));
                            mCurrentDepositAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_current_month_deposit_amount_tv, 0)));
                            mBalanceTv.setText(Html.fromHtml(getString(R.string.order_meal_total_balance_amount_tv, 0)));
                            mPayableAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_payable_amount, 0)));
                            mPaidAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_paid_amount, 0)));
                            mUnPaidAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_un_paid_amount, 0)));
                            mTotalUnPaidAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_total_un_paid_amount, 0)));
                        }
                    }
                });
    }


    /**
     * Runs on every return to the screen, so amounts reload after returning from the order, detail
     * or record screens. Teachers always reload directly; parents load the child list until one
     * has arrived.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mUser.userLevel >= User.LEVEL_TEACHER) {
            mParentLi.setVisibility(View.GONE);
            mTeacherLi.setVisibility(View.VISIBLE);
            mOverViewBtn.setVisibility(View.VISIBLE);
            init(0);
        } else {
            mParentLi.setVisibility(View.VISIBLE);
            mTeacherLi.setVisibility(View.GONE);
            mOverViewBtn.setVisibility(View.GONE);
            if (mIsInit) {
                getChildrenList();
            } else {
                init(0);
            }

        }

    }

    /**
     * Any day whose timestamp is earlier than the current instant counts as history. The time of
     * day carried by that timestamp comes from the calendar library, and that decides how today is
     * treated.
     */
    public boolean isHistoryDate(com.haibin.calendarview.Calendar mSelectCalendar) {
        Calendar instance = Calendar.getInstance();
        long timeDiff = mSelectCalendar.getTimeInMillis() - instance.getTimeInMillis();
        return timeDiff < 0;
    }

    /**
     * Prev/next change the month locally and defer the calendar scroll to init.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deposit_record_btn:
                Intent depositRecordIntent = new Intent(mBaseActivity, OrderMealDepositRecordActivity.class);
                depositRecordIntent.putExtra("EXTRA_NAME_ORDER_MEAL_USER_ID", mMsgTarget.targetId);
                depositRecordIntent.putExtra("EXTRA_NAME_STUDENT_LIST", (Serializable) mStudList);
                // This screen receives the month as a Date object, while the order-record screen
                // below receives the sdf1 month string under the same key.
                depositRecordIntent.putExtra("EXTRA_NAME_ORDER_MEAL_DATE", mCurCalendar.getTime());
                startActivity(depositRecordIntent);
                break;
            case R.id.prev_btn:
                mCurCalendar.add(Calendar.MONTH, -1);
                mSelMonth = sdf1.format(mCurCalendar.getTime());
                mIsScroll = false;
                init(1);
                break;
            case R.id.next_btn:
                mCurCalendar.add(Calendar.MONTH, 1);
                mSelMonth = sdf1.format(mCurCalendar.getTime());
                mIsScroll = false;
                init(2);
                break;
            case R.id.order_record_btn:
                String studDate = sdf1.format(mCurCalendar.getTime());
                Intent recordIntent = new Intent(mBaseActivity, OrderMealRecordActivity.class);
                // The flag asks the record screen for a whole month rather than a single day, as
                // used from the day dialog.
                recordIntent.putExtra("EXTRA_NAME_SHOW_MONTH_RECORD", true);
                recordIntent.putExtra("EXTRA_NAME_ORDER_MEAL_USER_ID", mMsgTarget.targetId);
                recordIntent.putExtra("EXTRA_NAME_STUDENT_LIST", (Serializable) mStudList);
                recordIntent.putExtra("EXTRA_NAME_ORDER_MEAL_DATE", studDate);
                startActivity(recordIntent);
                break;
            case R.id.class_overview_btn:
                // Only the target is passed; for teachers init has already set it to the user.
                Intent overViewIntent = new Intent(mBaseActivity, OrderMealOverviewActivity.class);
                overViewIntent.putExtra("ORDER_MEAL_MSG_TARGET", mMsgTarget);
                startActivity(overViewIntent);
                break;
            default:
                break;
        }
    }

}
