/*
 * Lists the dates of a student's past development records fetched from the server, supports
 * pull-to-refresh, and opens the detail screen for a tapped date. onCreate picks the header colour
 * from the user level and finds the list, then runs onNewIntent. That reads the student extra,
 * attaches the touch, refresh and item-click listeners to the XListView, and starts the first
 * load. refreshList calls the API on an io thread and, on the main thread, replaces mRecordList
 * and the adapter with the returned dates. The tap handler passes the whole date list and the
 * tapped index on to the detail activity.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyIntelligentDevRecordActivity extends BaseActivity {
	/**
	 * extra key name, value is {@link BabyStudent}.<br/>
	 */
	public static final String EXTRA_NAME_BABY_STUDENT = "EXTRA_NAME_BABY_STUDENT";
	private XListView mList;
	private BabyStudent mBabyStudent;
	/**
	 * Stays 0 until the first pull-to-refresh; the initial load in onNewIntent does not set it.
	 */
	private long mLastRefreshTime;
	private boolean mForParent;
	private List<String> mRecordList; //past record dates.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligent_dev_record);
		mForParent = getUser_2().userLevel == User.LEVEL_PARENT;
		initView();
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setHeaderTitle(getString(R.string.btn_baby_intelligent_development));
		hiddenHeaderRightBtn();

		mRecordList = new ArrayList<>();
		mBabyStudent = (BabyStudent) intent.getSerializableExtra(EXTRA_NAME_BABY_STUDENT);

		// Only pull-to-refresh is used; onLoadMore below does nothing.
		mList.setPullLoadEnable(false);
		mList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						final long now = System.currentTimeMillis();
						// Sets the header's refresh label as a touch begins. For example, a
						// refresh 150000 ms ago gives 150000 / 60000 = 2 by integer division,
						// shown with the minutes-ago format; under 60000 ms, or with no refresh
						// yet, it shows the just-now string.
						if (mLastRefreshTime == 0 || now - mLastRefreshTime < 60000) {
							mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
						} else {
							final long min = (now - mLastRefreshTime) / 60000;
							mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, min));
						}
						break;
				}
				// Returning false leaves the touch to the list, so scrolling and pulling still
				// work.
				return false;
			}
		});

		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshList();
				// The time is recorded when the request is started, not when it completes.
				mLastRefreshTime = System.currentTimeMillis();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String date = (String) parent.getItemAtPosition(position);

				List<BabyStudent> students = new ArrayList<>();
				students.add(mBabyStudent);

				Intent i = new Intent(BabyIntelligentDevRecordActivity.this, BabyIntelligentDevDtlActivity.class);
				// The student goes in as a one-element list with index 0, together with all record
				// dates, under string keys for the detail activity.
				i.putExtra("EXTRA_NAME_BABY_STUDENT_LIST", (Serializable) students);
				i.putExtra("EXTRA_NAME_BABY_STUDENT_LIST_INDEX", 0);
				i.putExtra("EXTRA_NAME_QUEST_RECORD_LIST", (Serializable) mRecordList);

				//position at mList contain header view, so we need to minus 1 to make it zero-indexed to match mRecordList
				i.putExtra("EXTRA_NAME_QUEST_RECORD_LIST_INDEX", position - 1);
				// Opens the detail activity in record mode.
				i.putExtra("EXTRA_NAME_BABY_INTELLIGENT_RECORD_MODE", true);

				//go to baby intelligent development detail activity.
				startActivity(i);
			}
		});

		refreshList();
	}

	private void refreshList() {
		showProgressDialog(R.string.loading);
		ApiHelper.getApiService()
				.getBabyIntelligentDevPastDate(getUser_2().schoolId, getUser_2().userId, mBabyStudent.studentId, getUser_2().apiToken.token)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<List<String>>(getApplicationContext(), true){
					@Override
					public void onCompleted() {
						super.onCompleted();
						// The refresh indicator is stopped here only on completion.
						onLoad();
					}

					@Override
					public void onNext(List<String> onNetwork) {
						// A null result keeps the previous dates and adapter. An empty list
						// replaces the adapter and also shows a toast.
						if (onNetwork == null) return;
						mRecordList = onNetwork;
						ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext()
								, R.layout.list_item_baby_intelligent_record
								, R.id.intelligent_dev_record_btn
								, onNetwork);

						mList.setAdapter(adapter);

						if (onNetwork.size() == 0) Tool.toastMsg(getApplicationContext(), R.string.no_baby_intelligent_record);
					}
				});
	}

	/**
	 * Stops both header and footer loading states, although load-more is disabled for this list.
	 */
	private void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
	}

	@Override
	public void initView() {
		// Same header selection as the quiz screen; the stub can be inflated only once.
		ViewStub stub = (ViewStub) findViewById(R.id.header_layout_stub);
		stub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
		stub.inflate();

		mList = (XListView) findViewById(R.id.baby_intelligent_dev_record_list);

		super.initView();
	}
}
