/*
 * Shows a paged, searchable list of loyalty events loaded from the API, lets a director-level user
 * add or edit events, and opens a point-log screen for any event. onActivityCreated wires the
 * header button, list listeners and search box, then loads the first page. refreshList is the one
 * loading path: it tracks the offset of the next page in mListStartIndex and turns
 * pull-to-load-more on or off from each batch's size. Search history is read from SQLiteHelper
 * into the dropdown. The event to edit is handed over through a static field on
 * LoyaltyEventEditActivity just before launch, and results return through onActivityResult.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.LoyaltyEventEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.LoyaltyEventPointLogActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.LoyaltyEventListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.LoyaltyEvent;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 學生參加活動/積分管理
 */
public class LoyaltyEventMgrFragment extends BaseFragment implements LoyaltyEventListAdapter.Callback, View.OnClickListener
{
	private XListView mEventList;
	private LoyaltyEventListAdapter mEventListAdapter;

	/**
	 * Offset sent to the API for the next page. It is reset to 0 on a fresh load and grows by the
	 * size of each batch received.
	 */
	private int mListStartIndex;

	/**
	 * 上次刷新列表的时间
	 */
	private long mLastRefreshTime;
	private BaseActivity mBaseActivity;
	private AutoCompleteTextView mSearchEt;
	private ImageButton mSearchBtn;
	private ArrayAdapter<String> mAdapter;
	private SQLiteHelper mSQLiteHelper;
	/**
	 * Keyword of the last search-button press. It starts empty, so pressing search with an empty
	 * box does not reload.
	 */
	private String mLastSearchKeyword = "";

	public static LoyaltyEventMgrFragment newInstance()
	{
		LoyaltyEventMgrFragment fragment = new LoyaltyEventMgrFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.fragment_loyalty_event_mgr, container, false);
		mSearchEt = (AutoCompleteTextView) contentView.findViewById(R.id.event_search_et);
		mSearchBtn = (ImageButton) contentView.findViewById(R.id.event_search_btn);
		mEventList = (XListView) contentView.findViewById(R.id.event_list);
		return contentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(getString(R.string.title_fragment_loyalty_event_mgr));
		mBaseActivity = (BaseActivity) getActivity();
		// Only directors get the add button; editEnable applies the same level check.
		if (mBaseActivity.getUser_2().userLevel == User.LEVEL_DIRECTOR)
		{
			Button submitBtn = getHeaderRightBtn();
			submitBtn.setVisibility(View.VISIBLE);
			submitBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
			submitBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
			submitBtn.setText(R.string.add);
			submitBtn.setOnClickListener(this);
		}

		mEventListAdapter = new LoyaltyEventListAdapter(mBaseActivity, this);
		mEventList.setAdapter(mEventListAdapter);
		// Load-more stays off until a loaded page shows that more rows may exist.
		mEventList.setPullLoadEnable(false);

		mEventList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					long lCurrentTime = System.currentTimeMillis();
					// Never refreshed, or refreshed under 60 s ago, shows "just now". Otherwise
					// whole minutes are shown, e.g. 150000 ms ago gives 150000/60/1000 = 2 by
					// integer division.
					if (mLastRefreshTime == 0 || lCurrentTime - mLastRefreshTime < 60 * 1000)
					{
						mEventList.setRefreshTime(getString(R.string.xlistview_header_just_now));
					}
					else
					{
						long lMinutesAgo = (lCurrentTime - mLastRefreshTime) / 60 / 1000;
						String szMinutesAgo = getString(R.string.xlistview_header_before_minutes_ago_format, lMinutesAgo);
						mEventList.setRefreshTime(szMinutesAgo);
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					MsgViewHelper.interruptLongPress();
				}
				// Returning false leaves the touch to the list, so scrolling and pulling still
				// work.
				return false;
			}
		});

		mEventList.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				refreshList(true);
				// The time is taken when the refresh is requested, not when its data arrives.
				mLastRefreshTime = System.currentTimeMillis();
			}

			@Override
			public void onLoadMore()
			{
				refreshList(false);
			}
		});

		mSQLiteHelper = SQLiteHelper.getInstance(mBaseActivity);
		mAdapter = new ArrayAdapter<>(mBaseActivity, android.R.layout.simple_dropdown_item_1line, mSQLiteHelper.getSearchHistoryList());
		mSearchEt.setAdapter(mAdapter);
		mSearchEt.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//选中后延迟收起下拉框
				mSearchEt.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mSearchEt.dismissDropDown();
					}
				}, 100);
			}
		});
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// The keyboard's search action goes through the button, so both paths share
					// one handler.
					mSearchBtn.performClick();
					return true;
				}
				return false;
			}
		});
		mSearchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tool.hideKeyboard(getActivity());
				String szKeyword = mSearchEt.getText().toString();
				// Empty text is never stored. The dropdown is rebuilt from the stored history only
				// when updateSearchHistory reports a change.
				if (!szKeyword.isEmpty() && mSQLiteHelper.updateSearchHistory(szKeyword))
				{
					mAdapter.clear();
					mAdapter.addAll(mSQLiteHelper.getSearchHistoryList());
				}

				// Repeating the same keyword does nothing here; a pull-refresh still reloads it.
				if (!szKeyword.equals(mLastSearchKeyword))
				{
					refreshList(true);
					mLastSearchKeyword = szKeyword;
				}
			}
		});

		refreshList(true);	//初始化界面加载数据
	}

	/**
	 * 刷新列表
	 * @param bNew 是否为刷新(清除已有数据)还是加载更多
	 */
	public void refreshList(final boolean bNew)
	{
		if (bNew)
		{
			// A fresh load starts from offset 0 with a progress dialog, while load-more keeps the
			// current offset. The keyword is read from the box at call time, so load-more uses
			// whatever text is there now.
			mListStartIndex = 0;
			mBaseActivity.showProgressDialog(R.string.loading);
		}

		String keyword = mSearchEt.getText().toString();
		final int nPageCount = mBaseActivity.getListPageCount();
		final int nMaxCount = mBaseActivity.getListMaxCount();
		User user = mBaseActivity.getUser_2();
		// The request runs on the io scheduler and results come back on the main thread, where the
		// adapter and list are touched.
		ApiHelper.getApiService().getLoyaltyEventList(
				user.userId, user.schoolId, keyword, mListStartIndex, nPageCount, user.apiToken.token)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<List<LoyaltyEvent>>(getContext(), true)
				{
					@Override
					public void onCompleted()
					{
						super.onCompleted();
						// Ends the header and footer loading animations once the stream completes.
						onLoad();
					}

					@Override
					public void onNext(List<LoyaltyEvent> eventList)
					{
						// A null list leaves the data, offset and load-more state unchanged.
						if (eventList == null)
						{
							return;
						}
						if (bNew)
						{
							mEventListAdapter.setData(eventList);
						}
						else
						{
							mEventListAdapter.addData(eventList);
						}
						int nCount = eventList.size();
						if (nCount == 0)
						{
							// An empty batch jumps the list back to its first row.
							mEventList.setSelectionAfterHeaderView();
						}
						mListStartIndex += nCount;
						// Example with page count 20 and max 100: a batch of 20 bringing the total
						// to 60 keeps load-more on. A batch of 12, or a total reaching 100, turns
						// it off.
						if (nCount < nPageCount || mEventListAdapter.getCount() >= nMaxCount)
						{
							mEventList.setPullLoadEnable(false);
						}
						else
						{
							mEventList.setPullLoadEnable(true);
						}
					}
				});
	}

	/**
	 * 停止加载状态
	 */
	protected void onLoad()
	{
		mEventList.stopRefresh();
		mEventList.stopLoadMore();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mEventListAdapter != null)
		{
			// Redraws from the adapter's current data without fetching.
			mEventListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == BaseActivity.REQUEST_LOYALTY_EVENT_ADD)
			{
				// An added event needs a full reload from offset 0. An edit only redraws, which
				// shows changes only if they were made on the instance handed over in editEvent.
				refreshList(true);
			}
			else if (requestCode == BaseActivity.REQUEST_LOYALTY_EVENT_EDIT)
			{
				mEventListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void editEvent(LoyaltyEvent event)
	{
		// The event object itself is passed through a static field; onClick sets it to null to
		// mean a new event.
		LoyaltyEventEditActivity.refLoyaltyEvent = event;
		startActivityForResult(new Intent(getActivity(), LoyaltyEventEditActivity.class), BaseActivity.REQUEST_LOYALTY_EVENT_EDIT);
	}

	@Override
	public void giveEventPoint(LoyaltyEvent event)
	{
		Intent intent = new Intent(getActivity(), LoyaltyEventPointLogActivity.class);
		// The point-log screen gets the event's fields as extras rather than the object. It is
		// started without a result, so the list is not reloaded on return.
		intent.putExtra(LoyaltyEventPointLogActivity.EXTRA_EVENT_ID, event.id);
		intent.putExtra(LoyaltyEventPointLogActivity.EXTRA_EVENT_POINTS, event.points);
		intent.putExtra(LoyaltyEventPointLogActivity.EXTRA_EVENT_NAME, event.name);
		intent.putExtra(LoyaltyEventPointLogActivity.EXTRA_EVENT_DESCRIPTION, event.description);

		startActivity(intent);
	}

	@Override
	public boolean editEnable()
	{
		// Returns false until the hosting activity has been stored in onActivityCreated.
		return mBaseActivity != null && mBaseActivity.getUser_2().userLevel == User.LEVEL_DIRECTOR;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// This listener is set on the header button only for directors.
			case R.id.header_right_btn:	//新增
				LoyaltyEventEditActivity.refLoyaltyEvent = null;
				startActivityForResult(new Intent(getActivity(), LoyaltyEventEditActivity.class), BaseActivity.REQUEST_LOYALTY_EVENT_ADD);
				break;
		}
	}
}
