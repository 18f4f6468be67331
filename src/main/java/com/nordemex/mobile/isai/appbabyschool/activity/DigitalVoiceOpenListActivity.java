/*
 * Shows one paged list of voice recordings of a single content type, chosen by the "content_type"
 * extra. "A" selects the audio title, icon and colour; any other value selects the video ones.
 * onNewIntent sets up the header and adapter and registers listeners. onResume, pull-to-refresh
 * and load-more then call refreshData, which fetches a page for the grade day held in
 * Application.currentSelectGradeDayId. The inherited mListStartIndex carries the offset between
 * pages. onNext replaces or appends adapter data, and onCompleted stops the list's indicators.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class DigitalVoiceOpenListActivity extends DigitalBaseActivity {
	private TextView mTextViewName;
	private ImageView mImageViewIcon;
	private CListView mClistView;
	private DigitalListView mListView;
	private DigitalVoiceDubAdapter mVoiceOpenListAdapter;
	private RelativeLayout titleLayout;
	/**
	 * Content type read from the intent and reused by every reload, including the one in onResume.
	 */
	private String type;
	@Override
	public void createContentView() {
		setContentView(R.layout.activity_digital_voice_open_list);
		super.createContentView();
	}

	@Override
	public void initView() {
		super.initView();
		// 隱藏右邊按鈕
		hiddenHeaderRightBtn();
		mTextViewName=(TextView) findViewById(R.id.digital_voice_open_titlename);
		mImageViewIcon=(ImageView) findViewById(R.id.digital_voice_open_titleicon_imageview);
		mClistView = (CListView) findViewById(R.id.digital_voice_open_clistview);
		titleLayout=(RelativeLayout) findViewById(R.id.digital_openlist_titlelayout);
		mListView = mClistView.getListView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        type=intent.getStringExtra("content_type");
        String strTitle="";
        // A missing content_type extra makes type null, and this equals call then throws a
        // NullPointerException.
        if(type.equals("A")){
        	strTitle=getResources().getString(R.string.digital_voice_cast_title_string);
        	mTextViewName.setText(getResources().getString(R.string.digital_voice_audio_title_string));
        	mImageViewIcon.setImageResource(R.drawable.voice_audio_title_icon);
        	titleLayout.setBackgroundResource(R.color.voice_audiotitle_backgroud_color);
        }else{
        	strTitle=getResources().getString(R.string.digital_voice_vr_title_string);
        	mTextViewName.setText(getResources().getString(R.string.digital_voice_video_title_string));
        	mImageViewIcon.setImageResource(R.drawable.voice_video_title_icon);
        	titleLayout.setBackgroundResource(R.color.voice_videotitle_backgroud_color);
        }
        setHeaderTitle(strTitle);

		// The adapter receives the same type string that refreshData sends to the API.
		mVoiceOpenListAdapter = new DigitalVoiceDubAdapter(this,type,getUser_2().userLevel);
		mListView.setAdapter(mVoiceOpenListAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click position minus one gives the adapter index, so position 1 maps to index 0.
                StudentVoiceModel app = mVoiceOpenListAdapter.getListData().get(position - 1);
                onListItemClick(app);
			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				refreshData(false,type);
			}

			@Override
			public void onRefresh() {
				refreshData(true, type);
				// After starting the reload, the wrapper records the current time as its last
				// refresh time.
				mClistView.setmLastRefreshTime(System.currentTimeMillis());
			}
		});
	}

    private void onListItemClick(StudentVoiceModel app) {
        openActivityInfo(app);
    }

	/**
	 * isRefresh true resets the wrapper view and the offset and replaces the adapter data; false
	 * requests from the current offset and appends.
	 */
	public void refreshData(final boolean isRefresh,String contentType) {
		// 初始化數據查詢起始位置
		if (isRefresh) {
			mClistView.resetView();
			mListStartIndex = 0;
			showProgressDialog(R.string.loading);		// 顯示loading畫面
		}
        // The grade day comes from shared Application state, not from this activity's intent.
        ApiHelper.getApiService()
                .getVoiceContentInfo(getUser_2().userLevel,
                        Application.currentSelectUserId,getUser_2().schoolId,Application.currentSelectClassId,Application.currentSelectGradeDayId, contentType, mListStartIndex,
                		pageItemCount, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<StudentVoiceModel>>(this, true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<StudentVoiceModel> data) {
                        // A null page leaves the offset and adapter untouched.
                        if(data == null){
                            return;
                        }
                        // An empty page still runs the code below, so a refresh clears the
                        // adapter.
                        if( data.size() == 0){
                            mClistView.setEmptyView();
                        }
                        //load data count, sum to list count
                        int count = data.size();
                        mListStartIndex += count;
                        //put vo to list data source
                        if( isRefresh ) {
                            mVoiceOpenListAdapter.setListData(data);
                        } else {
                            mVoiceOpenListAdapter.addListData(data);
                        }
                        //check item count full
                        int listViewItemSize = mVoiceOpenListAdapter.getCount();
                        // Load-more stays on only after a full page while the adapter holds fewer
                        // than maxItemCount rows; a short page ends paging.
                        if(count >= pageItemCount  && listViewItemSize < maxItemCount  ) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    }
                });
	}

	/**
	 * Stops both indicators, since the request may have come from either a pull or a load-more.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	protected void onResume() {
		// Reloads the first page on every resume with the type saved from the intent.
		refreshData(true,type);
		super.onResume();
	}

}
