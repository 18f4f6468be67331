/*
 * Shows the voice recordings of one grade day in two paged lists: video items (type "V") and audio
 * items (type "A"), each with its own adapter and its own start offset. onNewIntent reads the day
 * id and title and wires both lists. onResume, the swipe gesture and each list's load-more all
 * call refreshData, which queries the API on the IO scheduler and handles the reply on the main
 * thread. onNext fills the adapter for the requested type and decides whether more pages may load,
 * and onCompleted stops the spinners. A tapped row is passed to openActivityInfo.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordemex.mobile.isai.appbabyschool.Application;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceDubAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.CListView;
import com.nordemex.mobile.isai.appbabyschool.view.DigitalListView;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DigitalVoiceDayListActivity extends DigitalBaseActivity {
    /**
     * Day id from the "gradeday_id" extra, sent with every content query; it is null until
     * onNewIntent sets it.
     */
    private String mGradeDayId;
    private DigitalVoiceDubAdapter mVoiceVideoListAdapter;
	private DigitalVoiceDubAdapter mVoiceAudioListAdapter;
	private DigitalListView mListViewVideo;
	private DigitalListView mListViewAudio;
	/**
	 * Wrappers around the two lists; they supply the inner DigitalListView and show the empty
	 * state when a page comes back with no rows.
	 */
	private CListView cListViewVideo;
	private CListView cListViewAudio;

	@Override
	public void createContentView() {
		setContentView(R.layout.activity_digital_voice_day_list);
		super.createContentView();
	}

	@Override
	public void initView() {
		super.initView();
        // 隱藏右邊按鈕
        hiddenHeaderRightBtn();

        // mSwipeRefreshLayout is inherited; each request's onCompleted turns its spinner off.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.digital_voice_daylist_refreshlayout);
		cListViewVideo = (CListView) findViewById(R.id.digital_voice_video_clistview);
		cListViewAudio = (CListView) findViewById(R.id.digital_voice_audio_clistview);
		mListViewVideo = cListViewVideo.getListView();
		mListViewAudio = cListViewAudio.getListView();
        // One swipe starts two independent requests, one per content type, each from the first
        // page.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onRefresh需要執行的事件
                refreshData(true,"V");
                refreshData(true,"A");
            }
        });
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // refreshData reads mGradeDayId on every call, so the value set here is used by every
        // later load.
        mGradeDayId = intent.getStringExtra("gradeday_id");
        String dayName = intent.getStringExtra("name");
        setHeaderTitle(dayName);
        // set pull refresh disable deactivate
		mVoiceVideoListAdapter = new DigitalVoiceDubAdapter(this,"V",getUser_2().userLevel);
		// The list's own pull-to-refresh is off, leaving refresh to the swipe layout; load-more
		// stays on until a short page or the item cap turns it off.
		mListViewVideo.setPullRefreshEnable(false);
		mListViewVideo.setPullLoadEnable(true);
		mListViewVideo.setAdapter(mVoiceVideoListAdapter);
		mListViewVideo.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				refreshData(false,"V");
			}

			@Override
			public void onRefresh() {
				refreshData(true,"V");
			}
		});
		mListViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the click position minus one, so position 1 opens the first
                // recording.
                StudentVoiceModel app = mVoiceVideoListAdapter.getListData().get(position - 1);
                onListItemClick(app);
			}
		});

        // set pull refresh disable deactivate
		mVoiceAudioListAdapter = new DigitalVoiceDubAdapter(this,"A",getUser_2().userLevel);
		mListViewAudio.setAdapter(mVoiceAudioListAdapter);
		mListViewAudio.setPullRefreshEnable(false);
		mListViewAudio.setPullLoadEnable(true);
		mListViewAudio.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				refreshData(false,"A");
			}

			@Override
			public void onRefresh() {
				refreshData(true,"A");
			}
		});
		mListViewAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentVoiceModel app = mVoiceAudioListAdapter.getListData().get(position - 1);
                onListItemClick(app);
			}
		});
	}

	private void onListItemClick(StudentVoiceModel app) {
        openActivityInfo(app);
	}

	/**
	 * Loads one page of the given type. isRefresh true starts from offset 0 and replaces the
	 * adapter data; false continues from the list's current offset and appends.
	 */
	private void refreshData(final boolean isRefresh,String type) {
		//初始化數據查詢起始位置
		if (isRefresh) {
			mListViewVideo.mListStartIndex = 0;
			mListViewAudio.mListStartIndex = 0;
			showProgressDialog(R.string.loading);		// 顯示loading畫面
		}

        // Any type other than "V" selects the audio list.
        DigitalListView currentListView = type.equals("V") ? mListViewVideo :mListViewAudio;
        int mListStartIndex = currentListView.mListStartIndex;
        // The query runs on the IO scheduler and its callbacks on the main thread, because onNext
        // and onCompleted touch views.
        ApiHelper.getApiService()
                .getVoiceContentInfo(getUser_2().userLevel,
                        Application.currentSelectUserId,getUser_2().schoolId,Application.currentSelectClassId,mGradeDayId,type, mListStartIndex,
                        pageItemCount, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<StudentVoiceModel>>(getApplicationContext(), true) {
                    // Called when the stream finishes normally; stops the indicators of the list
                    // matching this request's type, then the shared swipe spinner.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if(type.equals("V")){
                            onLoad(mListViewVideo);
                        }else{
                            onLoad(mListViewAudio);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(List<StudentVoiceModel> data) {
                        // A null page changes nothing: offset, adapter and load-more state keep
                        // their previous values.
                        if(data == null){
                            return;
                        }
                        int count = data.size();
                        if(type.equals("V")){
                            // An empty page shows the empty view but still runs the code below, so
                            // a refresh still replaces the adapter data with the empty list.
                            if( data.size() == 0){
                                cListViewVideo.setEmptyView();
                            }
                            //load data count, sum to list count
                            mListViewVideo.mListStartIndex += count;
                            //put vo to list data source
                            if( isRefresh ) {
                                mVoiceVideoListAdapter.setListData(data);
                            } else {
                                mVoiceVideoListAdapter.addListData(data);
                            }
                            //check item count full
                            int listViewItemSize = mVoiceVideoListAdapter.getCount();
                            // More pages are offered only when this page was full and the list is
                            // still under maxItemCount. For example, with a page size of 10 and a
                            // cap of 100, a reply of 10 rows on a 20-row list keeps load-more on,
                            // while a reply of 7 turns it off.
                            if(count >= pageItemCount  && listViewItemSize < maxItemCount  ) {
                                mListViewVideo.setPullLoadEnable(true);
                            } else {
                                mListViewVideo.setPullLoadEnable(false);
                            }
                            // Called after the adapter update so the height reflects the new row
                            // count.
                            mListViewVideo.setListViewHeightBasedOnChildren();
                        }else{
                            if( data.size() == 0){
                                cListViewAudio.setEmptyView();
                            }
                            //load data count, sum to list count
                            mListViewAudio.mListStartIndex += count;
                            //put vo to list data source
                            if( isRefresh ) {
                                mVoiceAudioListAdapter.setListData(data);
                            } else {
                                mVoiceAudioListAdapter.addListData(data);
                            }
                            //check item count full
                            int listViewItemSize = mVoiceAudioListAdapter.getCount();
                            if(count >= pageItemCount  && listViewItemSize < maxItemCount  ) {
                                mListViewAudio.setPullLoadEnable(true);
                            } else {
                                mListViewAudio.setPullLoadEnable(false);
                            }
                            mListViewAudio.setListViewHeightBasedOnChildren();
                        }

                    }
                });
	}

	@Override
	protected void onResume() {
		// Both lists reload from offset 0 each time the activity resumes, before super.onResume
		// runs.
		refreshData(true,"V");
		refreshData(true,"A");
		super.onResume();
	}

	/**
	 * Ends both the pull-refresh and load-more indicators, since the request may have started from
	 * either.
	 */
	private void onLoad(DigitalListView pListView) {
		pListView.stopRefresh();
		pListView.stopLoadMore();
	}

}
