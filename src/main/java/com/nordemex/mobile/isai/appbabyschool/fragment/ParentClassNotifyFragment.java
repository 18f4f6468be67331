/*
 * Lists the class roll-call log for the signed-in user in a pull-to-refresh list.
 * onActivityCreated reads the user's ids and API token from the host activity, builds the adapter
 * with a flag that decides whether arrival times are shown, wires the refresh listeners, and loads
 * once. refreshList asks the server for roll-call records and either replaces the adapter data or
 * appends to it, depending on whether a fresh load was requested. The touch listener and onRefresh
 * share mLastRefreshTime to label the refresh header with how long ago the last pull happened.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.ClassRollCallLogListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.RollCallItem;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentClassNotifyFragment extends BaseFragment {
	private long mUserId;
	private int mSchoolId;
	private int mListStartIndex;

	private Button mHeaderRightBtn;
	private XListView mList;

	private BaseActivity mBaseActivity;
	private String mApiToken;

	private long mLastRefreshTime;

	public static ParentClassNotifyFragment newInstance() {
		return new ParentClassNotifyFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_parent_class_notify, container, false);
		mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);
		mList = (XListView) v.findViewById(R.id.parent_class_notify_list);
		return v;
	}

	private ClassRollCallLogListAdapter mClassRollCallLogListAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mBaseActivity = getBaseActivity();
		User user2 = mBaseActivity.getUser_2();
		mUserId = user2.userId;
		mSchoolId = user2.schoolId;
		mApiToken = user2.apiToken.token;
		setHeaderTitle(getString(R.string.title_fragment_class_notify));
		mHeaderRightBtn.setVisibility(View.INVISIBLE);

		// Passes the adapter its show-arrived-time flag, true only when userLevel is at most 2 and
		// roll-call notify is enabled (value 1).
		boolean showArrivedTime = (user2.userLevel <= User.LEVEL_PARENT) && (user2.enableRollCallNotify == 1);
		// The flag is fixed when the adapter is built, so a change to the user's level or notify
		// setting only shows once this fragment is recreated.
		mClassRollCallLogListAdapter = new ClassRollCallLogListAdapter(getActivity(), showArrivedTime);
		mList.setAdapter(mClassRollCallLogListAdapter);
		// Load-more is switched off here and no code in this file switches it on again, so only
		// pull-to-refresh and the initial load fetch data.
		mList.setPullLoadEnable(false);
		mList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same header labelling as the other lists: under 60000 ms since the last refresh,
				// or none yet, shows "just now"; 180000 ms shows 3 minutes.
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
				// Not consuming the touch keeps scrolling and the pull gesture working.
				return false;
			}
		});
		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshList(true);
				// The time is recorded as the request starts, before any response.
				mLastRefreshTime = System.currentTimeMillis();
			}

			@Override
			public void onLoadMore() {
				refreshList(false);
			}
		});

		// Initial load, run once per view creation and always as a fresh replace.
		refreshList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * isNew true resets the offset, shows the loading dialog and replaces the list with the
	 * response; false appends the response to what is already shown.
	 */
	private void refreshList(final boolean isNew) {
		if (isNew) {
			mListStartIndex = 0;
			mBaseActivity.showProgressDialog(R.string.loading);
		}

		mBaseActivity.getListPageCount();
		mBaseActivity.getListMaxCount();

		// The request has no paging arguments: it always sends 0L and a newly built QueryDate
		// along with the user, school and token.
		ApiHelper.getApiService()
				.getClassRollCallRecord(mUserId, mSchoolId, 0L, new QueryDate(), mApiToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<List<RollCallItem>>(getContext(), true) {
					@Override
					public void onCompleted() {
						super.onCompleted();
						onLoad();
					}

					@Override
					public void onNext(List<RollCallItem> rollCallItems) {
						if (isNew) {
							// setData swaps in the whole batch, so a refresh never keeps stale
							// rows.
							mClassRollCallLogListAdapter.setData(rollCallItems);
						}
						else {
							mClassRollCallLogListAdapter.addData(rollCallItems);
						}

						final int innerSize = rollCallItems.size();
						if (innerSize == 0) {
							mList.setSelectionAfterHeaderView();
						}
						mListStartIndex += innerSize;
						// The toast reacts to the size of this batch alone, so an empty response
						// shows it even when rows from an earlier load are still listed.
						if (rollCallItems.size() == 0) {
							Tool.toastMsg(mBaseActivity, R.string.no_log_for_roll_call_fragment_parent_class_notify);
						}
					}
				});
	}

	/**
	 * Called from onCompleted so both the pull header and footer stop spinning after the request
	 * ends.
	 */
	private void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
	}
}
