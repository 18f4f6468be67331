/*
 * Lets the user choose dishes from a store for one meal date and meal type, then submit the order.
 * onCreate reads the logged-in user's school id and token, then passes the launching intent to
 * onNewIntent. onNewIntent reads the date, meal type, target and any existing meal info, builds
 * the food list adapter and calls refreshList. refreshList loads the stores into the store
 * spinner; picking a store calls initFoodList, which merges the existing meal's quantities into
 * that store's foods and shows the total. The confirm button calls postMealsOrderDetail, and on
 * success showDialog opens OrderMealDetailActivity with the same extras.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.RestaurantFoodListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MealInfo;
import com.nordemex.mobile.isai.appbabyschool.vo.MealsOrderStore;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.StoreFood;
import com.nordemex.mobile.isai.appbabyschool.vo.StoreInfo;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderMealActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onNewIntent; showDialog reuses the date, type and target keys when
	 * it starts OrderMealDetailActivity.
	 */
	public static final String ORDER_MEAL_DATE = "ORDER_MEAL_DATE";
	public static final String ORDER_MEAL_TYPE = "ORDER_MEAL_TYPE";
	public static final String ORDER_MEAL_MSG_TARGET = "ORDER_MEAL_MSG_TARGET";
	public static final String ORDER_MEAL_MEAL_INFO = "ORDER_MEAL_MEAL_INFO";

	private TextView mDateTv;
	private Spinner mStoreSp;
	private TextView mIsLimitTv;
	private TextView mMealTypeTv;
	private Button mConfirmBtn;
	private XListView mFoodList;
	private TextView mTotalAmtTv;

	private int mSchoolId;
	private String mApiToken;
	private MsgTarget mMsgTarget;
	/**
	 * Milliseconds of the last pull-to-refresh, or 0 before the first one, which makes the touch
	 * hint read "just now".
	 */
	private long mLastRefreshTime;

	private String mMealDate;
	private String mMealType;
	/**
	 * Meal that was already ordered, possibly null. When present, its store is preselected and its
	 * food quantities are copied onto the store's foods.
	 */
	private MealInfo mMealInfo;

	private RestaurantFoodListAdapter mRestaurantFoodListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_meal);
		initView();

		User user = getUser_2();
		// Without a user, onNewIntent is never reached, so nothing is loaded and mSchoolId and
		// mApiToken keep their defaults.
		if (user == null) {
			return;
		}
		mSchoolId = user.schoolId;
		mApiToken = user.apiToken.token;

		// First launch and later relaunches share one setup path through onNewIntent.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setHeaderTitle(getString(R.string.title_order_meal));
		hiddenHeaderRightBtn();

		mMealDate = intent.getStringExtra(ORDER_MEAL_DATE);
		mMealType = intent.getStringExtra(ORDER_MEAL_TYPE);
		mMsgTarget = (MsgTarget) intent.getSerializableExtra(ORDER_MEAL_MSG_TARGET);
		mMealInfo = (MealInfo) intent.getSerializableExtra(ORDER_MEAL_MEAL_INFO);

		mDateTv.setText(Tool.formatStrDate(mMealDate));

		// Only the code "M02" selects lunch; every other value shows dinner. mMealType must not be
		// null here, or equals throws.
		mMealTypeTv.setBackground(getResources().getDrawable(
				mMealType.equals("M02") ? R.drawable.order_meal_type_lunch
						: R.drawable.order_meal_type_dinner));

		mMealTypeTv.setText(getString(mMealType.equals("M02") ? R.string.order_meal_lunch_type
				: R.string.order_meal_dinner_type));

		// The total reads 0 until a store's foods are loaded.
		mTotalAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_total_amount_tv, 0)));

		// A new adapter is built on each intent. Its callback reads the total from the adapter
		// each time the adapter calls showAmount.
		mRestaurantFoodListAdapter = new RestaurantFoodListAdapter(this,
				new RestaurantFoodListAdapter.Callback() {
					@Override
					public void showAmount() {
						int orderAmount = mRestaurantFoodListAdapter.getOrderAmount();
						mTotalAmtTv.setText(Html.fromHtml(getString(
								R.string.order_meal_total_amount_tv, orderAmount)));
					}
				});
		mFoodList.setAdapter(mRestaurantFoodListAdapter);
		mFoodList.setPullLoadEnable(false);
		mFoodList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下时更新上次刷新时间提示
					long now = System.currentTimeMillis();
					// A refresh 150000 ms ago gives 150000 / 60000 = 2 minutes. Under a minute, or
					// no refresh yet, shows "just now".
					if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 1000 * 60) {
						mFoodList.setRefreshTime(getString(
								R.string.xlistview_header_before_minutes_ago_format,
								(now - mLastRefreshTime) / 60000));
					} else {
						mFoodList.setRefreshTime(getString(R.string.xlistview_header_just_now));
					}
				}
				// Returning false leaves the touch to the list, so scrolling and pull gestures
				// still work.
				return false;
			}
		});
		mFoodList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshList();
				// The time is stamped when the request is sent, not when it finishes.
				mLastRefreshTime = System.currentTimeMillis();
			}

			@Override
			public void onLoadMore() {
				refreshList();
			}
		});
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postMealsOrderDetail();
			}
		});

		refreshList();
	}

	/**
	 * Requests the stores for this school, target, date and meal type on an IO thread and handles
	 * the result on the main thread.
	 */
	private void refreshList() {
		ApiHelper.getApiService()
				.getMealsOrderStore(mSchoolId, mMsgTarget.targetId, mMealDate, mMealType,
						mApiToken).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<RequestResult<MealsOrderStore>>(this, false) {
					@Override
					public void onCompleted() {
						super.onCompleted();
						// Stops the list's refresh indicators once the request completes.
						OrderMealActivity.this.onLoad();
					}

					@Override
					public void onNext(RequestResult<MealsOrderStore> result) {
						if (result == null) {
							return;
						}
						if (result.success) {
							// dismissDialog is only called on success; a failure goes to the
							// blocking dialog instead.
							BaseActivity.dismissDialog();
							List<StoreInfo> storeInfos = result.content.store_info;
							// With exactly one store, the spinner's background is removed and
							// every touch is consumed, so it cannot be opened.
							if (storeInfos != null && storeInfos.size() == 1) {
								mStoreSp.setBackground(null);
								mStoreSp.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										return true;
									}
								});
							}
							ArrayAdapter<StoreInfo> adapter = new ArrayAdapter<StoreInfo>(
									OrderMealActivity.this, R.layout.order_meal_spinner_item,
									R.id.student_name_tv, storeInfos);
							adapter.setDropDownViewResource(R.layout.order_meal_spinner_dropdown_item);
							mStoreSp.setAdapter(adapter);
							// Each selection clears the food list and reloads it with the chosen
							// store's foods, and shows the limit notice if that store is limited.
							mStoreSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
									StoreInfo storeInfo = (StoreInfo) parent.getSelectedItem();
									mIsLimitTv.setVisibility(storeInfo.is_limit ? View.VISIBLE
											: View.GONE);
									mRestaurantFoodListAdapter.clearData();
									initFoodList(storeInfo);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
							// Preselects the store whose store_no matches the existing meal,
							// falling back to index 0 if none matches. setSelection runs only when
							// mMealInfo exists; otherwise the spinner's own first-item selection
							// drives the listener.
							int selIndex = 0;
							if (mMealInfo != null && storeInfos != null) {
								for (int i = 0; i < storeInfos.size(); i++) {
									if (storeInfos.get(i).store_no.equals(mMealInfo.store_no)) {
										selIndex = i;
										break;
									}
								}
								mStoreSp.setSelection(selIndex, false);
							}
						} else {
							// A failed result shows its message in a dialog that cannot be
							// cancelled; its button closes this screen.
							showDisableOrderDialog(result.message);
						}
					}
				});
	}

	/**
	 * If mMealInfo belongs to this store, each of its foods copies food_qty onto the store food
	 * with the same food_no, changing the StoreInfo's own objects. For example, a saved food with
	 * qty 2 turns the matching store food from 0 to 2. A null or empty list shows a toast but is
	 * still passed to the adapter.
	 */
	private void initFoodList(StoreInfo storeInfo) {
		List<StoreFood> storeFoodList = storeInfo.food_info;
		if (storeFoodList == null || storeFoodList.size() == 0) {
			Tool.toastMsg(this, R.string.order_meal_no_meal_data);
		} else {
			if (mMealInfo != null && mMealInfo.store_no.equals(storeInfo.store_no)) {
				for (StoreFood selFood : mMealInfo.food_info) {
					for (StoreFood storeFood : storeFoodList) {
						if (selFood.food_no.equals(storeFood.food_no)) {
							storeFood.food_qty = selFood.food_qty;
						}
					}
				}
			}
		}

		mRestaurantFoodListAdapter.setData(storeFoodList);
		// The total is recomputed after setData so it includes any merged quantities.
		int amount = mRestaurantFoodListAdapter.getOrderAmount();
		mTotalAmtTv.setText(Html.fromHtml(getString(R.string.order_meal_total_amount_tv, amount)));
	}

	/**
	 * Submits only when the adapter's total is non-zero; otherwise it shows a toast. The target id
	 * is sent as userId, together with the selected store and the adapter's full food list.
	 */
	private void postMealsOrderDetail() {
		if (mRestaurantFoodListAdapter.getOrderAmount() != 0) {
			showProgressDialog(R.string.loading);

			BodyParam.MealsOrderDetail param = new BodyParam.MealsOrderDetail();
			param.userId = mMsgTarget.targetId;
			param.schoolId = mSchoolId;
			param.apiToken = mApiToken;
			param.code_meals = mMealType;
			param.meals_date = mMealDate;

			// Assumes the spinner holds a selected store, so stores must already be loaded.
			StoreInfo storeInfo = (StoreInfo) mStoreSp.getSelectedItem();
			param.store_no = storeInfo.store_no;
			param.food_info = mRestaurantFoodListAdapter.getData();

			ApiHelper.getApiService().postSimsMealsOrderDetail(param).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseSubscriber<RequestResult<String>>(this, false) {
						@Override
						public void onNext(RequestResult<String> result) {
							if (result == null) {
								return;
							}
							// Success and failure both show a dialog; only success navigates away.
							OrderMealActivity.this.showDialog(result.success, result.message);
						}
					});
		} else {
			Tool.toastMsg(this, getString(R.string.order_meal_please_select_a_meal));
		}
	}

	/**
	 * The dialog is shown before its window content is replaced with the inflated layout, so its
	 * views are looked up through the dialog. It cannot be cancelled, and its button both
	 * dismisses it and finishes the activity.
	 */
	private void showDisableOrderDialog(String msg) {
		View view = View.inflate(this, R.layout.dialog_order_meal_finished, null);
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CommonDialogStyle).create();
		dialog.show();
		dialog.setCancelable(false);
		dialog.getWindow().setContentView(view);

		TextView contentTv = (TextView) dialog.findViewById(R.id.dialog_content_tv);
		Button confirmBtn = (Button) dialog.findViewById(R.id.dialog_confirm_btn);
		contentTv.setText(msg);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Built with a Builder and shown through BaseActivity.showAlertDialog, and closed with
	 * BaseActivity.dismissDialog. On success it starts OrderMealDetailActivity with the same date,
	 * type and target, then finishes. On failure it only closes, so the user can retry.
	 */
	private void showDialog(final boolean success, String msg) {
		View view = View.inflate(this, R.layout.dialog_order_meal_finished, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
		builder.setView(view);

		TextView contentTv = (TextView) view.findViewById(R.id.dialog_content_tv);
		Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
		contentTv.setText(msg);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.dismissDialog();
				if (success) {
					Intent intent = new Intent(OrderMealActivity.this, OrderMealDetailActivity.class);
					intent.putExtra(ORDER_MEAL_DATE, mMealDate);
					intent.putExtra(ORDER_MEAL_TYPE, mMealType);
					intent.putExtra(ORDER_MEAL_MSG_TARGET, mMsgTarget);
					startActivity(intent);
					finish();
				}
			}
		});
		showAlertDialog(builder);
	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever one was active.
	 */
	protected void onLoad() {
		mFoodList.stopRefresh();
		mFoodList.stopLoadMore();
	}

	@Override
	public void initView() {
		super.initView();
		mDateTv = (TextView) findViewById(R.id.order_meal_date_tv);
		mStoreSp = (Spinner) findViewById(R.id.meal_store_sp);
		mIsLimitTv = (TextView) findViewById(R.id.order_meal_store_is_limit_tv);
		mMealTypeTv = (TextView) findViewById(R.id.meal_type_tv);
		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mFoodList = (XListView) findViewById(R.id.restaurant_food_list);
		mTotalAmtTv = (TextView) findViewById(R.id.total_amount_tv);
	}

}
