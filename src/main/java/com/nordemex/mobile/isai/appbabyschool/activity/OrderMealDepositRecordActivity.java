/*
 * Shows a student's meal deposit records for one month, with that month's deposit total and the
 * balance. onNewIntent reads the user id, student list and starting date, fills the student
 * spinner and sets up the pull-to-refresh list. refreshList requests records for mUserId in the
 * month held by mSelCalendar, then fills the adapter and the amount texts. Picking a student
 * replaces mUserId, and the prev/next buttons move mSelCalendar by one month; each change reloads
 * the list. mSelCalendar is created in onCreate before onNewIntent runs, because onNewIntent
 * depends on it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.DepositRecordAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.OrderMealFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DepositRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.DepositRecordItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderMealDepositRecordActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String EXTRA_NAME_ORDER_MEAL_USER_ID = "EXTRA_NAME_ORDER_MEAL_USER_ID";
	public static final String EXTRA_NAME_STUDENT_LIST = "EXTRA_NAME_STUDENT_LIST";
	public static final String EXTRA_NAME_ORDER_MEAL_DATE = "EXTRA_NAME_ORDER_MEAL_DATE";

	/**
	 * Id whose records are requested. It starts from the extra (0 if absent) and is replaced by
	 * the selected student's targetId.
	 */
	private long mUserId;
	/**
	 * Only the year and month of this calendar are used, both for the label and for the request.
	 */
	private Calendar mSelCalendar;
	private Spinner mStudSp;
	private XListView mList;
	private TextView mMonthTv;
	private ImageButton mPrevBtn;
	private ImageButton mNextBtn;
	private TextView mMonthDepositAmtTv;
	private TextView mBalanceTv;

	private long mLastRefreshTime;
	private List<DepositRecordItem> mRecordList;

	private DepositRecordAdapter mDepositRecordAdapter;

	/**
	 * Format for the displayed label; the request uses "yyyyMM" instead.
	 */
	private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM",
			Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_meal_deposit_record);
		initView();

		// Must exist before onNewIntent calls setTime on it.
		mSelCalendar = Calendar.getInstance();
		mPrevBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setHeaderTitle(getString(R.string.order_meal_deposit_record_title));
		hiddenHeaderRightBtn();

		// The adapter is rebuilt on each intent.
		mDepositRecordAdapter = new DepositRecordAdapter(this);

		mUserId = intent.getLongExtra(EXTRA_NAME_ORDER_MEAL_USER_ID, 0);
		List<MsgTarget> msgTargetList = (List<MsgTarget>) intent
				.getSerializableExtra(EXTRA_NAME_STUDENT_LIST);
		Date selDate = (Date) intent
				.getSerializableExtra(EXTRA_NAME_ORDER_MEAL_DATE);
		// The date extra is required: a missing extra leaves selDate null, which setTime cannot
		// accept.
		mSelCalendar.setTime(selDate);

		ArrayAdapter<MsgTarget> adapter = new ArrayAdapter<MsgTarget>(this,
				R.layout.order_meal_spinner_item, R.id.student_name_tv,
				msgTargetList);
		adapter.setDropDownViewResource(R.layout.order_meal_spinner_dropdown_item);
		mStudSp.setAdapter(adapter);
		// The starting student index comes from the static OrderMealFragment.selStudIndex, so it
		// must be a valid index into this list.
		mStudSp.setSelection(OrderMealFragment.selStudIndex, false);
		mStudSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				MsgTarget msgTarget = (MsgTarget) parent
						.getItemAtPosition(position);
				// Switching student reloads the records. The spinner's own initial selection also
				// lands here and replaces the id taken from the extra.
				mUserId = msgTarget.targetId;
				refreshList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// With a single student, the spinner is locked the same way the store spinner is on the
		// order screen.
		if (msgTargetList != null && msgTargetList.size() == 1) {
			mStudSp.setBackground(null);
			mStudSp.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		mMonthTv.setText(mSdf.format(mSelCalendar.getTime()));
		mList.setAdapter(mDepositRecordAdapter);
		mList.setPullLoadEnable(false);
		mList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下时更新上次刷新时间提示
					long now = System.currentTimeMillis();
					// Same hint rule as elsewhere: 150000 ms since the last refresh reads as 2
					// minutes; less than a minute, or no refresh yet, reads "just now".
					if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 1000 * 60) {
						mList
								.setRefreshTime(getString(
										R.string.xlistview_header_before_minutes_ago_format,
										(now - mLastRefreshTime) / 60000));
					} else {
						mList
								.setRefreshTime(getString(R.string.xlistview_header_just_now));
					}
				}
				return false;
			}
		});
		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshList();
				mLastRefreshTime = System.currentTimeMillis();
			}

			@Override
			public void onLoadMore() {
				refreshList();
			}
		});

		refreshList();
	}

	/**
	 * The month is sent as year followed by a two-digit month, so a September calendar sends a
	 * value ending in "09". The user's school id and token are read again on each call.
	 */
	private void refreshList() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM",
				Locale.getDefault());
		String calVal = format.format(mSelCalendar.getTime());
		ApiHelper
				.getApiService()
				.getSimsMealsDepositRecord(getUser_2().schoolId, mUserId, calVal,
						getUser_2().apiToken.token)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new BaseSubscriber<RequestResult<DepositRecord>>(
								getApplicationContext(), true) {
							@Override
							public void onCompleted() {
								super.onCompleted();
								OrderMealDepositRecordActivity.this.onLoad();
							}

							@Override
							public void onNext(
									RequestResult<DepositRecord> result) {
								if (result == null) {
									return;
								}
								// Records, monthly deposit total and balance all come from the
								// same response. A null or empty record list still reaches the
								// adapter and then triggers a toast.
								mRecordList = result.content.deposits;
								int amt = result.content.deposit_month_amt;
								mMonthDepositAmtTv
										.setText(Html
												.fromHtml(getString(
														R.string.order_meal_current_month_deposit_amount_tv,
														amt)));
								mBalanceTv
										.setText(Html
												.fromHtml(getString(
														R.string.order_meal_total_balance_amount_tv,
														result.content.deposit_amt)));
								mDepositRecordAdapter.setData(mRecordList);
								if (mRecordList == null
										|| mRecordList.size() == 0) {
									Tool.toastMsg(
											OrderMealDepositRecordActivity.this,
											getString(R.string.order_meal_no_deposit_record));
								}
							}
						});
	}

	/**
	 * Redraws the month label, then reloads for the new month.
	 */
	private void updateMonthText() {
		mMonthTv.setText(mSdf.format(mSelCalendar.getTime()));
		refreshList();
	}

	protected void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
	}

	@Override
	public void initView() {
		super.initView();
		mMonthTv = (TextView) findViewById(R.id.month_tv);
		mPrevBtn = (ImageButton) findViewById(R.id.prev_btn);
		mNextBtn = (ImageButton) findViewById(R.id.next_btn);
		mStudSp = (Spinner) findViewById(R.id.student_sp);
		mMonthDepositAmtTv = (TextView) findViewById(R.id.month_deposit_amount_tv);
		mBalanceTv = (TextView) findViewById(R.id.deposit_balance_tv);
		mList = (XListView) findViewById(R.id.deposit_record_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prev_btn:
			// Calendar.add carries across years, so going back one month from January gives
			// December of the previous year.
			mSelCalendar.add(Calendar.MONTH, -1);
			updateMonthText();
			break;
		case R.id.next_btn:
			mSelCalendar.add(Calendar.MONTH, 1);
			updateMonthText();
			break;
		}
	}
}
