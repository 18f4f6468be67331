/*
 * Shows a school's bill records in one pull-to-refresh list with two tabs: received payments and
 * bills still to pay. The checked tab decides which adapter the list shows, which server list
 * refreshList fetches, and how the top total and student count are filled. Each tab keeps its own
 * adapter and page offset, so switching tabs redraws cached rows and refetches only when that
 * adapter is empty. The to-pay tab is filtered by mMsgTarget, which the host activity's secondary
 * menu replaces through a callback that is registered only between onResume and onPause.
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
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BillNotifyDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.BillReceiptListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.BillToPayListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BillNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.BillReceipt;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchoolBillRecordFragment extends BaseFragment implements View.OnClickListener {
	private BaseActivity mBaseActivity;
	private Button mHeaderRightBtn;
	private View mPickBillView;
	private TextView mTopTotalTv, mStudentCountTv, mBillNameTv;
	private XListView mList;
	private RadioGroup mTabRg;
	private BillReceiptListAdapter mBillReceiptListAdapter;
	private BillToPayListAdapter mBillToPayListAdapter;
	/**
	 * Bill filter for the to-pay tab: its targetId goes to the server and its name is shown in
	 * mBillNameTv. The menu callback may set it to null.
	 */
	private MsgTarget mMsgTarget;
	/**
	 * Server start offsets, one per tab. A fresh load resets the tab's offset to 0, and each
	 * returned page advances it by that page's size.
	 */
	private int mReceiptListStartIndex, mToPayListStartIndex;
	/**
	 * Time of the last pull-to-refresh in milliseconds. 0 means it has never run.
	 */
	private long mLastRefreshTime;

	public static SchoolBillRecordFragment newInstance() {
		return new SchoolBillRecordFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_school_bill_record, container, false);
		mHeaderRightBtn = view.findViewById(R.id.header_right_btn);
		mTopTotalTv = view.findViewById(R.id.school_bill_record_pay_total);
		mStudentCountTv = view.findViewById(R.id.school_bill_record_student_count);
		mBillNameTv = view.findViewById(R.id.school_bill_record_bill_name_tv);
		mList = view.findViewById(R.id.school_bill_record_list);
		mTabRg = view.findViewById(R.id.school_bill_record_tab_rg);
		mPickBillView = view.findViewById(R.id.school_bill_record_ll);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBaseActivity = getBaseActivity();
		// Starts with targetId 0 and a prompt label, so the to-pay tab can load before any bill is
		// picked.
		mMsgTarget = new MsgTarget();
		mMsgTarget.targetId = 0;
		mMsgTarget.targetName = getString(R.string.label_choose_bill);
		setHeaderTitle(getString(R.string.title_fragment_school_bill_record));
		mHeaderRightBtn.setVisibility(View.INVISIBLE);
		mPickBillView.setOnClickListener(this);
		// A tab switch swaps the adapter on the same list. It fetches only if that tab has no rows
		// yet; otherwise it just recomputes the header totals from the cached rows.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i) {
					case R.id.school_bill_record_rb1:
						mPickBillView.setVisibility(View.GONE);
						mList.setAdapter(mBillReceiptListAdapter);
						if (mBillReceiptListAdapter.getCount() == 0)
							refreshList(true);
						else
							refreshReceiptTotal();
						break;
					case R.id.school_bill_record_rb2:
						mPickBillView.setVisibility(View.VISIBLE);
						mList.setAdapter(mBillToPayListAdapter);
						if (mBillToPayListAdapter.getCount() == 0)
							refreshList(true);
						else
							refreshToPayTotal();
						break;
				}
			}
		});
		// The receipt tab is shown first, so the bill picker starts hidden.
		mPickBillView.setVisibility(View.GONE);
		mBillReceiptListAdapter = new BillReceiptListAdapter(mBaseActivity);
		mBillToPayListAdapter = new BillToPayListAdapter(mBaseActivity);
		// Load-more stays off until a full page comes back.
		mList.setPullLoadEnable(false);
		mList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sets the refresh-time label as a touch begins. For example, 150000 ms since the
				// last refresh gives 150000 / 60000 = 2 minutes ago; under 60000 ms, or never
				// refreshed, shows "just now".
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					long curTime = System.currentTimeMillis();
					if (mLastRefreshTime == 0 || curTime - mLastRefreshTime < 60000)
						mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
					else
						mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,
								(curTime - mLastRefreshTime) / 60000));
				}
				// Returning false leaves the touch to the list itself, so scrolling and pulling
				// still work.
				return false;
			}
		});
		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override public void onRefresh() {
				refreshList(true); // 刷新
				// The time is stamped when the request starts, not when it finishes.
				mLastRefreshTime = System.currentTimeMillis();
			}

			@Override public void onLoadMore() {
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position,
			                                  long id) {
				switch (mTabRg.getCheckedRadioButtonId()) {
					case R.id.school_bill_record_rb1:
						break;
					case R.id.school_bill_record_rb2:
						// The click position runs one ahead of the adapter index, so position 1
						// maps to item 0.
						long notifyId = mBillToPayListAdapter.getItem(position - 1).notifyId;
						Intent intent = new Intent(getActivity(), BillNotifyDetailActivity.class);
						intent.putExtra(BillNotifyDetailActivity.EXTRA_NAME_NOTIFY_ID, notifyId);
						startActivity(intent);
						break;
				}
			}
		});
		mList.setAdapter(mBillReceiptListAdapter);
		refreshList(true);
	}

	/**
	 * Loads one page for the checked tab. isNew shows a progress dialog and restarts from offset
	 * 0, replacing the adapter's rows; otherwise rows are appended from the current offset. Both
	 * requests run on the io scheduler and deliver results on the main thread.
	 */
	private void refreshList(final boolean isNew) {
		if (isNew)
			mBaseActivity.showProgressDialog(R.string.loading);
		// Page size and the cap on total rows come from the activity. They decide below whether
		// load-more stays on.
		final int listPageCount = mBaseActivity.getListPageCount();
		final int maxItemCount = mBaseActivity.getListMaxCount();
		switch (mTabRg.getCheckedRadioButtonId()) {
			case R.id.school_bill_record_rb1:
				if (isNew)
					mReceiptListStartIndex = 0;
				ApiHelper.getApiService().getBillReceiptList(mBaseActivity.getUser_2().userId,
						mBaseActivity.getUser_2().schoolId, mReceiptListStartIndex, listPageCount,
						mBaseActivity.getUser_2().apiToken.token).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new BaseSubscriber<List<BillReceipt>>(getContext(), true) {
							@Override
							public void onCompleted() {
								super.onCompleted();
								onLoad();
							}

							@Override
							public void onNext(List<BillReceipt> rs) {
								if (rs == null)
									return;
								// "Nothing found" is toasted only on a fresh load, not when a
								// later page comes back empty.
								if (isNew && rs.size() == 0)
									Tool.toastMsg(mBaseActivity, R.string.no_bill_receipt);
								if (isNew)
									mBillReceiptListAdapter.setData(rs);
								else
									mBillReceiptListAdapter.addData(rs);
								int rsSize = rs.size();
								// An empty page moves the selection back to the first row after
								// the header.
								if (rsSize == 0)
									mList.setSelectionAfterHeaderView();
								// Example with a page count of 20: offset 0 returns 20 rows, so
								// the offset becomes 20 and load-more is enabled if the adapter
								// holds fewer than the max count. A page of 7 turns load-more off.
								mReceiptListStartIndex = mReceiptListStartIndex + rsSize;
								int curCount = mBillReceiptListAdapter.getCount();
								if (rsSize >= listPageCount && curCount < maxItemCount)
									mList.setPullLoadEnable(true);
								else
									mList.setPullLoadEnable(false);
								refreshReceiptTotal();
							}
						});
				break;
			case R.id.school_bill_record_rb2:
				// With no bill target, no request is made for this tab.
				if (mMsgTarget == null)
					return;
				// The bill label is refreshed from the current target before each to-pay request.
				mBillNameTv.setText(mMsgTarget.targetName);
				if (isNew)
					mToPayListStartIndex = 0;
				ApiHelper.getApiService().getBillNotifyList(mBaseActivity.getUser_2().userId,
						mBaseActivity.getUser_2().schoolId, 0L, (int) mMsgTarget.targetId,
						mToPayListStartIndex, listPageCount, mBaseActivity.getUser_2().apiToken.token)
						.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new BaseSubscriber<List<BillNotify>>(getContext(), true) {
							@Override
							public void onCompleted() {
								super.onCompleted();
								onLoad();
							}

							@Override
							public void onNext(List<BillNotify> rs) {
								if (rs == null)
									return;
								if (isNew && rs.size() == 0)
									Tool.toastMsg(mBaseActivity, R.string.no_bill_notify);
								if (isNew)
									mBillToPayListAdapter.setData(rs);
								else
									mBillToPayListAdapter.addData(rs);
								int rsSize = rs.size();
								if (rsSize == 0)
									mList.setSelectionAfterHeaderView();
								mToPayListStartIndex = mToPayListStartIndex + rsSize;
								int curCount = mBillToPayListAdapter.getCount();
								if (rsSize >= listPageCount && curCount < maxItemCount)
									mList.setPullLoadEnable(true);
								else
									mList.setPullLoadEnable(false);
								refreshToPayTotal();
							}
						});
				break;
		}
	}

	/**
	 * The receipt total shown is the receivedMoney of the first row, not a sum over the rows. With
	 * no rows it shows 0.0. The student count is hidden on this tab.
	 */
	private void refreshReceiptTotal() {
		if (mBillReceiptListAdapter != null && mBillReceiptListAdapter.getCount() > 0)
			mTopTotalTv.setText(getString(R.string.today_receipt_total_money_format, Tool.formatMoney(
					mBillReceiptListAdapter.getItem(0).receivedMoney)));
		else
			mTopTotalTv.setText(
					getString(R.string.today_receipt_total_money_format, Tool.formatMoney(0.0)));
		mStudentCountTv.setVisibility(View.GONE);
	}

	/**
	 * Reads the unpaid total and student count from the first to-pay row, or shows zeros when
	 * there are none, and always makes the count visible.
	 */
	private void refreshToPayTotal() {
		if (mBillToPayListAdapter != null && mBillToPayListAdapter.getCount() > 0) {
			mTopTotalTv.setText(getString(R.string.bill_not_pay_total_format,
					Tool.formatMoney(mBillToPayListAdapter.getItem(0).toPayMoney)));
			mStudentCountTv.setText(getString(R.string.bill_student_count_format,
					mBillToPayListAdapter.getItem(0).studentCount));
		} else {
			mTopTotalTv.setText(
					getString(R.string.bill_not_pay_total_format, Tool.formatMoney(0.0)));
			mStudentCountTv.setText(getString(R.string.bill_student_count_format, 0));
		}
		mStudentCountTv.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when either request completes. It ends both the pull-refresh and the load-more
	 * indicators.
	 */
	private void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the bill-picker callback only while the fragment is resumed; onPause removes
		// it. This assumes the host is a MainActivity.
		if (getActivity() != null)
			((MainActivity) getActivity())
					.setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
						@Override
						public void done(MsgTarget target) {
							// A picked target replaces the filter and forces a fresh load of the
							// checked tab.
							mMsgTarget = target;
							mBillNameTv.setText(mMsgTarget == null ? "" : mMsgTarget.targetName);
							refreshList(true);
						}
					});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null)
			((MainActivity) getActivity()).removeSecondaryMenuCallback();
	}

	@Override public void onClick(View view) {
		int viewId = view.getId();
		Tool.hideKeyboard(getActivity());
		// Opens the secondary menu with the current target id, or 0 when there is none. The choice
		// comes back through the callback registered in onResume.
		if (viewId == R.id.school_bill_record_ll)
			((MainActivity) getActivity())
					.showSecondaryMenu(mMsgTarget == null ? 0 : mMsgTarget.targetId,
							170413);
	}
}
