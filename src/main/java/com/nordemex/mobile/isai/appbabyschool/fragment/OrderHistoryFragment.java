/*
 * Shows the signed-in user's order history as a pull-to-refresh list, with a radio tab that
 * switches between two query types sent to the server. onActivityCreated reads the user id, school
 * id and API token from the host activity, wires the list's touch, refresh, load-more and
 * item-click listeners, and then loads the first page. refreshList either restarts from offset 0
 * or appends the next page, and its subscriber decides whether load-more stays available.
 * mListStartIndex, mQueryType and the adapter are shared state between the listeners and each
 * response.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.OrderListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.UserOrder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderHistoryFragment extends BaseFragment {
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	private long mUserId;
	private int mSchoolId;

	/**
	 * Query type sent as-is to getOrderList: 1 when the recent tab is checked, 2 when the earlier
	 * tab is checked, and 1 before any tab change.
	 */
	private int mQueryType = 1;
	/**
	 * Offset of the next page to request; reset to 0 on each fresh load and advanced by the size
	 * of each batch received.
	 */
	private int mListStartIndex;

	private Button mHeaderRightBtn;
	private XListView mList;
	private RadioGroup mQueryTypeRg;

	private BaseActivity mBaseActivity;
	private String mApiToken;

	/**
	 * Wall-clock millis of the last pull-to-refresh, 0 until the first one, read by the touch
	 * listener to build the header's time label.
	 */
	private long mLastRefreshTime;
	private OrderListAdapter mOrderListAdapter;

	public static OrderHistoryFragment newInstance() {
		return new OrderHistoryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_history, container, false);
		mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);
		mList = (XListView) v.findViewById(R.id.order_history_list);
		mQueryTypeRg = (RadioGroup) v.findViewById(R.id.order_history_tab_rg);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mBaseActivity = getBaseActivity();
		// The host activity must already hold a user with an API token here, since each of these
		// three lines dereferences it directly.
		mUserId = mBaseActivity.getUser_2().userId;
		mSchoolId = mBaseActivity.getUser_2().schoolId;
		mApiToken = mBaseActivity.getUser_2().apiToken.token;
		setHeaderTitle(getString(R.string.title_fragment_order_history));
		mHeaderRightBtn.setVisibility(View.INVISIBLE);

		mOrderListAdapter = new OrderListAdapter(mBaseActivity);
		mList.setAdapter(mOrderListAdapter);
		// Load-more starts off and is only switched on by a response that fills a whole page.
		mList.setPullLoadEnable(false);
		mList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On each finger-down the refresh header's label is recomputed, so it is current
				// before a pull starts; e.g. 150000 ms since the last refresh gives 150000 / 60000
				// = 2 minutes, and anything under 60000 ms or no refresh yet shows the "just now"
				// text.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					long mCurrentTime = System.currentTimeMillis();
					if (mLastRefreshTime == 0 || mCurrentTime - mLastRefreshTime < 60 * 1000) {
						mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
					}
					else {
						long minutes = (mCurrentTime - mLastRefreshTime) / (60 * 1000);
						String s = getString(R.string.xlistview_header_before_minutes_ago_format, minutes);
						mList.setRefreshTime(s);
					}
				}
				// Returning false leaves the event unconsumed so the list still scrolls and
				// handles the pull gesture.
				return false;
			}
		});
		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshList(true);
				// The stamp is taken when the request is started, not when its response arrives.
				mLastRefreshTime = System.currentTimeMillis();
			}

			@Override
			public void onLoadMore() {
				refreshList(false);
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserOrder userOrder = (UserOrder) parent.getItemAtPosition(position);
				// The chosen order reaches the detail screen through a static field rather than
				// the intent; as a weak reference, that field does not by itself keep the order
				// alive.
				OrderDetailActivity.refUserOrder = new WeakReference<>(userOrder);
				Intent intent = new Intent(getContext(), OrderDetailActivity.class);
				startActivity(intent);
			}
		});
		mQueryTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.order_history_tab_recent_rb:
						mQueryType = 1;
						break;

					case R.id.order_history_tab_earlier_rb:
						mQueryType = 2;
						break;
				}
				// Any tab change, including an id matching neither case (which leaves mQueryType
				// as it was), reloads from offset 0.
				refreshList(true);
			}
		});

		refreshList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the adapter's current data each time the screen comes back to the
		// foreground.
		mOrderListAdapter.notifyDataSetChanged();
	}

	/**
	 * isNew true restarts at offset 0, shows the loading dialog and later replaces the adapter
	 * data; false requests the page at mListStartIndex and appends it.
	 */
	private void refreshList(final boolean isNew) {
		if (isNew) {
			mListStartIndex = 0;
			mBaseActivity.showProgressDialog(R.string.loading);
		}

		final int pageItemCount = mBaseActivity.getListPageCount();
		final int maxItemCount = mBaseActivity.getListMaxCount();

		// The product type comes from the host activity's intent extra, defaulting to 0 when it is
		// absent.
		ApiHelper.getApiService()
				.getOrderList(mUserId, mSchoolId, mBaseActivity.getIntent().getIntExtra("EXTRA_NAME_PRODUCT_TYPE", 0), mQueryType, mListStartIndex, pageItemCount, mApiToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<List<UserOrder>>(getContext(), true) {
					@Override
					public void onCompleted() {
						super.onCompleted();
						// Both the refresh and the load-more indicators are stopped, whichever one
						// started this request.
						onLoad();
					}

					@Override
					public void onNext(List<UserOrder> orderList) {
						if (isNew) {
							mOrderListAdapter.setData(orderList);
						}
						else {
							mOrderListAdapter.addData(orderList);
						}

						final int innerSize = orderList.size();
						if (innerSize == 0) {
							mList.setSelectionAfterHeaderView();
						}
						// Example with a page size of 10 and a maximum of 50: a batch of 10
						// bringing the total to 20 keeps load-more on, a batch of 7 turns it off,
						// and a total reaching 50 turns it off even after a full page.
						mListStartIndex += innerSize;
						final int totalItemCount = mOrderListAdapter.getCount();
						if (innerSize < pageItemCount || totalItemCount >= maxItemCount) {
							mList.setPullLoadEnable(false);
						}
						else {
							mList.setPullLoadEnable(true);
						}
						// The toast depends on the adapter's total, so an empty later page after
						// earlier data shows nothing.
						if (totalItemCount == 0) {
							Tool.toastMsg(mBaseActivity, R.string.no_data);
						}
					}
				});
	}

	private void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
	}
}
