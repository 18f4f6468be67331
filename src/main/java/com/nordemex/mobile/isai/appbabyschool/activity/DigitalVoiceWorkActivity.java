/*
 * Shows one student work item from the launching intent, plays its audio or video, and lists the
 * work records for that item in status tabs. onNewIntent reads the model, picks the player, builds
 * the tabs and wires up the list. Each tab change, pull-to-refresh and onResume reload the first
 * page through refreshData, while load-more appends the next page. The status field is shared
 * state: tab selection sets it, refreshData sends it to the server and the adapter, and
 * onListItemClick uses it to decide whether a preview opens and with which flags.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valratro.library.ui.BaseProgressDialog;
import com.valratro.library.ui.CustomMusicPlayerView;
import com.valratro.library.ui.CustomVideoView;
import com.nordemex.mobile.isai.appbabyschool.Application;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceWorkAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.CListView;
import com.nordemex.mobile.isai.appbabyschool.view.DigitalListView;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeacherWorkModel;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DigitalVoiceWorkActivity extends DigitalBaseActivity implements TabLayout.OnTabSelectedListener {
    private CListView mClistView;
    private DigitalListView mListView;
    /**内容的视屏和音频播放**/
    //视图播放
    private CustomVideoView mVideoView;
    //音频播放
    private CustomMusicPlayerView mMusicPlayer;
    //TabLayout
    private TabLayout tabLayout;
    //作品列表项适配器
    private DigitalVoiceWorkAdapter mWorkAdapter;
    //传递过来的数据模型
    private StudentVoiceModel contentModel;
    //标题项列表
    private List<String> listTitle;
    //tab状态
    private int status = 1;

    private TextView      mTextName;
    private TextView      mTextDub;
    private TextView      mTextInd;

    private RelativeLayout mLayoutAudioTop;

    private LinearLayout        mVideoLayout;
    private LinearLayout        mFullScreenLayout;

    @Override
    public void createContentView() {
        setContentView(R.layout.activity_digital_voice_work);
        super.createContentView();
        // Keeps the display on while this window is shown, so playback is not cut off by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView() {
        super.initView();
        hiddenHeaderRightBtn();
        setHeaderTitle(getResources().getString(R.string.header_work_title_string));
        //视频和音频播放器
        mVideoView = findViewById(R.id.digital_voice_videoview);
        mMusicPlayer = findViewById(R.id.digital_voice_audioplayer);

        mTextName = findViewById(R.id.digital_voice_work_txtname);
        mTextDub  = findViewById(R.id.digital_voice_txt_dub);
        mTextInd  = findViewById(R.id.digital_voice_txt_identify);
        tabLayout   = findViewById(R.id.digital_voice_work_tab);

        mLayoutAudioTop = findViewById(R.id.digital_voice_dub_audio_toplayout);
        mVideoLayout    = findViewById(R.id.digital_voice_video_layout);
        mFullScreenLayout = findViewById(R.id.digital_voice_fullscreen_layout_02);

        // The wrapper exposes an inner list that carries the pull-to-refresh and load-more
        // gestures and the paging offset mListStartIndex, which refreshData reads and advances.
        mClistView = (CListView) findViewById(R.id.digital_voice_work_clistview);
        mListView  = mClistView.getListView();
        mListView.setDivider(getResources().getDrawable(R.color.voice_item_divider_color));
        mListView.setDividerHeight(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //接收intent中传递的数据
        contentModel = intent.getParcelableExtra("model");

        // Content type "A" selects the audio player and hides the video area. Any other value is
        // treated as video. The audio player gets the unmodified content URL.
        if(contentModel.content_type.equals("A")){
            mVideoLayout.setVisibility(View.GONE);
            mLayoutAudioTop.setVisibility(View.VISIBLE);
            //MP3,启动播放
            mMusicPlayer.playerStart(contentModel.content_url);
        }
        else{
            mVideoLayout.setVisibility(View.VISIBLE);
            mLayoutAudioTop.setVisibility(View.GONE);
            // The preview image URL is the content URL with an image-processing query suffix
            // added. The video itself plays from the unmodified URL.
            mVideoView.setImageUrl(contentModel.content_url+"?vframe/jpg/offset/1|imageView2/0/w/400");
            mVideoView.playerVideo(contentModel.content_url);
            mVideoView.setSmallVideoViewLayout(mVideoLayout);

            // Only in video mode may the activity rotate with the sensor into any orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        //初始标题项列表
        listTitle = new ArrayList<>();
        // Tab positions map to status codes in this order: 1 for the identify tab, 2 for
        // submitted, 3 for not submitted.
        listTitle.add(getString(R.string.tab_title_ind_string));
        listTitle.add(getString(R.string.tab_title_submit_string));
        listTitle.add(getString(R.string.tab_title_notsubmit_string));

        /***
         * 如果没有辨识则去掉辨识标签
         ***/
        if(!contentModel.is_voice){
            // Without voice identification the first tab is dropped and status starts at 2, so the
            // first remaining tab (submitted) matches the initial status. onTabSelected applies
            // the same offset.
            listTitle.remove(0);
            status = 2;
        }

        for (String title : listTitle){
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }

        /***
         * 设置tab监听事件
         ***/
        tabLayout.setOnTabSelectedListener(this);
        /****
         * 设置当前作品名称
         * 设置是否已配音、是否已辨识
         ****/
        mTextName.setText(contentModel.item_name);
        // Each badge is shown only when its flag on the passed-in model is true.
        mTextDub.setVisibility(contentModel.is_dub?View.VISIBLE:View.GONE);
        mTextInd.setVisibility(contentModel.is_voice?View.VISIBLE:View.GONE);

        mWorkAdapter = new DigitalVoiceWorkAdapter(this);
        mListView.setAdapter(mWorkAdapter);

        /**拉动加载相关**/
        mListView.setPullLoadEnable(true);
        // Both gestures start enabled. refreshData later switches load-more on or off depending on
        // the page it receives.
        mListView.setPullRefreshEnable(true);

        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
                mClistView.setmLastRefreshTime(System.currentTimeMillis());
            }

            @Override
            public void onLoadMore() {
                refreshData(false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the list position minus one, so the first data row at
                // position 1 maps to item 0.
                TeacherWorkModel model    = mWorkAdapter.getItem(position - 1);
                onListItemClick(model);
            }
        });
        /*****
         * 设置为已读
         ******/
        marktContentRead(contentModel.item_id);
    }
    /****
     * 选中列表项
     ****/
    private void onListItemClick(TeacherWorkModel model){
        // Status 3 is the not-submitted tab, and its rows open nothing.
        if(status == 3){
            //未交作品不支持查看
            return;
        }

        Intent  intent = new Intent(this, DigitalVoicePreviewActivity.class);
        /**
         * 将状态传递过去
         ***/
        switch (status){
            // The flags are written onto the shared contentModel before it is parceled, so each
            // click overwrites the last one's values. Case 1 copies the row's score, so a row
            // scored 85 opens with voicescore 85. Case 2 marks the item as dubbed only and sets
            // the score to 0.
            case 1:
                /***
                 * 已评分包含已配音、已辨识
                 ***/
                contentModel.ishavedub      = true;
                contentModel.ishavevoice    = true;
                contentModel.voicescore     = model.score;
                break;
            case 2:
                contentModel.ishavedub      = true;
                contentModel.ishavevoice    = false;
                contentModel.voicescore     = 0;
                break;
        }

        // The activity's own model goes under "model" and the tapped row under "workmodel".
        Bundle  bundle  = new Bundle();
        bundle.putParcelable("model",contentModel);
        bundle.putParcelable("workmodel", model);
        intent.putExtras(bundle);
        // Right after the preview starts, audio and video here are paused so they do not keep
        // playing behind it.
        startActivity(intent);

        /****
         * 暂停视频和音频
         ****/
        onParse();
    }
    /**
     * isRefresh    数据加载，是否为刷新加载
     * 请求数据
     */
    private void refreshData(final boolean isRefresh) {
        // A refresh resets the list view, sets the paging offset to 0 and shows a progress dialog.
        // Load-more keeps the current offset and shows no dialog.
        if (isRefresh) {
            mClistView.resetView();
            mListView.mListStartIndex = 0;
            BaseProgressDialog.showDialog(this, R.string.loading);
        }

        // The offset is read after any reset, so a refresh always asks from 0 and load-more from
        // the number of rows already received.
        int start = mListView.mListStartIndex;

        // The request carries the current status, the class and day selections held in
        // Application, the item id, the offset and the page size. It runs on the io scheduler and
        // delivers results on the main thread, so views can be touched in the callbacks.
        ApiHelper.getApiService().getTeacherWorkList(getUser_2().userId, status, getUser_2().schoolId, Application.currentSelectClassId, Application.currentSelectGradeDayId, contentModel.item_id, start, pageItemCount, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<TeacherWorkModel>>(getApplicationContext(), true) {
            @Override
            public void onCompleted() {
                // Ends both pull indicators and closes the dialog, whether this call was a refresh
                // or a load-more.
                super.onCompleted();
                onLoad();
                BaseProgressDialog.closeDialog();
            }

            @Override
            public void onNext(List<TeacherWorkModel> workModels) {
                // A null list changes nothing, including the offset and the load-more state.
                if(workModels == null){
                    return;
                }

                int loadNum = workModels.size();

                // The empty view appears only when the first page is empty. An empty later page
                // only turns load-more off below.
                if (workModels.size() == 0 && mListView.mListStartIndex == 0) {
                    mClistView.setEmptyView();
                }

                // The offset advances by the rows received: offset 20 plus 10 rows gives 30 for
                // the next load-more.
                mListView.mListStartIndex = mListView.mListStartIndex + loadNum;

                /**设置当前状态**/
                mWorkAdapter.setStatus(status);
                /**
                 * 设置数据
                 ***/
                if (isRefresh) {
                    // A refresh replaces the adapter rows, and load-more appends to them.
                    mWorkAdapter.setListData(workModels);
                } else {
                    mWorkAdapter.addListData(workModels);
                }
                int count = mWorkAdapter.getCount();

                // Load-more stays on only when a full page came back and the adapter total is
                // still below maxItemCount. With a page size of 10, 10 rows and a total of 30 keep
                // it on, while 7 rows turn it off.
                if (loadNum >= pageItemCount && count < maxItemCount) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // With identification, tab positions 0, 1 and 2 become status 1, 2 and 3. Without it,
        // positions 0 and 1 become 2 and 3. Each selection reloads the first page for the new
        // status.
        if(contentModel.is_voice){
            status  = tab.getPosition() + 1;
        }
        else{
            status = tab.getPosition() + 2;
        }
        refreshData(true);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
    @Override
    protected void onResume() {
        // Reloads the first page every time the activity returns to the foreground, for example
        // after the preview closes. This runs before super.onResume.
        refreshData(true);
        super.onResume();
    }
    /**
     * 停止刷新
     */
    private void onLoad() {
        // Both indicators are stopped because this one method serves refresh and load-more alike.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    protected void onDestroy() {
        // Both players are released before super.onDestroy. The null checks cover views that were
        // never found.
        if(null != mVideoView){
            mVideoView.ClearVideo();
        }

        if(null != mMusicPlayer){
            mMusicPlayer.ClearPlayer();
        }
        super.onDestroy();
    }

    private void onParse(){
        // Only pauses playback; the players are released in onDestroy.
        if(null != mVideoView){
            mVideoView.PauseVideo();
        }
        if(null != mMusicPlayer){
            mMusicPlayer.PausePlayer();
        }
    }
}
