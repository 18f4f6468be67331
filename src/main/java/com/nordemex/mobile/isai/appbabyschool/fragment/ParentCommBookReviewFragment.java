/*
 * Lists the signed-in parent's communication-book entries for review and opens the editor on the
 * entry that is tapped. onActivityCreated reads the user's ids and API token from the host
 * activity, sets up the pull-to-refresh list and its listeners, and loads the first page.
 * refreshList fetches one page at mListStartIndex, replaces or appends it in the adapter, and
 * turns load-more on only while full pages keep arriving below the maximum. A tap hands the
 * adapter's whole list and the tapped index to CommBookEditActivity through a static field and
 * intent extras.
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

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.CommBookReviewListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentCommBookReviewFragment extends BaseFragment {
	private long mUserId;
	private int mSchoolId;
	private int mListStartIndex;

	private Button mHeaderRightBtn;
	private XListView mList;

	private BaseActivity mBaseActivity;
	private String mApiToken;

	private long mLastRefreshTime;
	private CommBookReviewListAdapter mCommBookReviewListAdapter;

	public static ParentCommBookReviewFragment newInstance() {
		return new ParentCommBookReviewFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contact_book_parent_review, container, false);
		mHeaderRightBtn = (Button) v.findViewById(R.id.header_right_btn);
		mList = (XListView) v.findViewById(R.id.contact_book_parent_review_list);
		// The icon row in this shared layout is hidden for the parent's review view.
		v.findViewById(R.id.icon_ll).setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mBaseActivity = getBaseActivity();
		mUserId = mBaseActivity.getUser_2().userId;
		mSchoolId = mBaseActivity.getUser_2().schoolId;
		mApiToken = mBaseActivity.getUser_2().apiToken.token;
		setHeaderTitle(getString(R.string.title_fragment_parent_contact_book));
		// GONE rather than INVISIBLE, so the button takes no room in the header.
		mHeaderRightBtn.setVisibility(View.GONE);

		mCommBookReviewListAdapter = new CommBookReviewListAdapter(mBaseActivity, true, null);
		mList.setAdapter(mCommBookReviewListAdapter);
		mList.setPullLoadEnable(false);
		// On finger-down the header label becomes "just now" when under 60000 ms have passed since
		// the last refresh (or none happened yet), otherwise whole minutes, e.g. 125000 ms gives
		// 2.
		mList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				// Returning false lets the list keep handling scrolling and pull gestures.
				return false;
			}
		});
		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshList(true);
				// Stamped when the refresh request is started, not when it completes.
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
				SchoolRecordCommBook item = (SchoolRecordCommBook) parent.getItemAtPosition(position);
				// The tapped entry is flagged disabled before the editor opens.
				item.disabled = true;
				// The editor receives the adapter's loaded list through a static field, and the
				// intent carries only the index into it.
				CommBookEditActivity.mCommBookList = mCommBookReviewListAdapter.getData();
				Intent intent = new Intent(mBaseActivity, CommBookEditActivity.class);
				// The button label travels as a string resource id, an int, not as text.
				intent.putExtra("EXTRA_NAME_SUBMIT_BTN_NAME", R.string.signed_review);
				intent.putExtra("EXTRA_NAME_IS_PARENT_REVIEW", true);
				// the list header takes position 0
				intent.putExtra("EXTRA_NAME_SELECTED_INDEX", position - 1);
				startActivity(intent);
			}
		});

		refreshList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rows are redrawn from the adapter's current data whenever the screen returns to the
		// foreground, such as after leaving the editor.
		mCommBookReviewListAdapter.notifyDataSetChanged();
	}

	/**
	 * isNew true resets the offset to 0, shows the loading dialog and replaces the adapter data;
	 * false fetches the next page from mListStartIndex and appends it.
	 */
	private void refreshList(final boolean isNew) {
		if (isNew) {
			mListStartIndex = 0;
			mBaseActivity.showProgressDialog(R.string.loading);
		}

		final int pageItemCount = mBaseActivity.getListPageCount();
		final int maxItemCount = mBaseActivity.getListMaxCount();

		ApiHelper.getApiService()
				.getChildCommBookList(mUserId, mSchoolId, mListStartIndex, pageItemCount, mApiToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<List<SchoolRecordCommBook>>(getContext(), true) {
					@Override
					public void onCompleted() {
						super.onCompleted();
						onLoad();
					}

					@Override
					public void onNext(List<SchoolRecordCommBook> commBooks) {
						if (isNew) {
							mCommBookReviewListAdapter.setData(commBooks);
						}
						else {
							mCommBookReviewListAdapter.addData(commBooks);
						}

						final int innerSize = commBooks.size();
						if (innerSize == 0) {
							mList.setSelectionAfterHeaderView();
						}
						mListStartIndex += innerSize;
						final int totalItemCount = mCommBookReviewListAdapter.getCount();
						// With a page size of 10 and a maximum of 30: batches of 10, 10 and 10
						// reach 30 and stop load-more, while a batch of 6 stops it at once.
						if (innerSize < pageItemCount || totalItemCount >= maxItemCount) {
							mList.setPullLoadEnable(false);
						}
						else {
							mList.setPullLoadEnable(true);
						}
						// The empty toast depends on the adapter's total, so an empty extra page
						// after loaded rows stays silent.
						if (totalItemCount == 0) {
							Tool.toastMsg(mBaseActivity, R.string.no_data);
						}
					}
				});
	}

	/**
	 * Stops both the refresh header and the load-more footer, since either may have started this
	 * request.
	 */
	private void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
	}
}
