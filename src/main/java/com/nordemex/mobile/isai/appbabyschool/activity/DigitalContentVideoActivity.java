/*
 * Plays one teaching video in a SurfaceView through a CustomerMediaPlayer and lists the teaching's
 * other videos below it. onNewIntent builds the player and the list, plays the model passed in the
 * intent straight away, then fetches the list and finds that model's row by item_id to set
 * currentPlayIndex. Player callbacks drive the seek bar and the time labels. The list clicks and
 * the prev/next buttons move currentPlayIndex and call playVideo. Full screen either resizes the
 * layout directly for videos taller than wide, or requests an orientation change that
 * onConfigurationChanged turns into a layout change.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalContentVideoAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.CustomerMediaPlayer;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 数位教学--内容--视频播放
 */
public class DigitalContentVideoActivity extends BaseActivity implements View.OnClickListener,
        CustomerMediaPlayer.CustomerMediaPlayerListener, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private XListView mListView;
    private DigitalContentVideoAdapter mContentVideoAdapter;
    private TextView mTextViewVideoName;
    private RelativeLayout mVideoRelativeLayout;
    private LinearLayout mLinerLayout;
    private ImageButton btn_prev, btn_play, btn_next, btn_full_screen;
    private TextView mTextViewVideoStartTime, mTextViewVideoEndTime;
    private SeekBar mSeekBar;
    private CustomerMediaPlayer cMediaPlayer;
    private TeachingContentModel model;
    private String teaching_id;
    /**
     * Row position in the list view. 0 means the intent's model is playing; n means entry n-1 of
     * the adapter data, so adapter index i appears as row i+1.
     */
    public int currentPlayIndex = 0;//当前正在播放的位置
    /**
     * Stamped by onRefresh; while it is still 0 the touch handler always shows the "just now"
     * text.
     */
    private long mLastRefreshTime;//刷新时间

    /**
     * Last playback position reported by the player, in the same units as MediaPlayer.getDuration.
     * It is reset to 0 whenever the track changes.
     */
    private int mCurrentPosition;
    /**
     * True while the user drags the seek bar, so player progress callbacks don't move the thumb
     * under the finger.
     */
    private boolean isSeekBarChanging;
    /**
     * Surface size captured in surfaceCreated. It serves as the windowed bounds the video is
     * shrunk to fit.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Flipped, not assigned, by windowPlayVideo and fullScreentPlayVideo, so each call of one must
     * pair with a call of the other to stay in step.
     */
    private boolean isFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_content_video);
        mSurfaceView = findViewById(R.id.digital_content_video_surfaceview);
        mListView = findViewById(R.id.digital_content_video_listview);
        mTextViewVideoName = findViewById(R.id.digital_content_video_videoname_textview);
        mVideoRelativeLayout = findViewById(R.id.digital_content_video_controllayout);
        mLinerLayout = findViewById(R.id.digital_content_video_header_list);

        btn_next = findViewById(R.id.digital_content_video_btn_next);
        btn_play = findViewById(R.id.digital_content_video_btn_play);
        btn_prev = findViewById(R.id.digital_content_video_btn_prev);
        btn_full_screen = findViewById(R.id.digital_content_video_btn_fullscreen);
        btn_next.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_full_screen.setOnClickListener(this);
        mTextViewVideoStartTime = findViewById(R.id.digital_content_video_start_time);
        mTextViewVideoEndTime = findViewById(R.id.digital_content_video_end_time);
        mSeekBar = findViewById(R.id.digital_content_video_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        initView();
        // Routes the launch intent through onNewIntent so a first launch and a relaunch share the
        // same setup.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.digital_head_title_string));
        hiddenHeaderRightBtn();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Builds a fresh player for this intent and registers the surface callback; surfaceCreated
        // later attaches the surface to this player's MediaPlayer.
        cMediaPlayer = new CustomerMediaPlayer(DigitalContentVideoActivity.this);
        cMediaPlayer.setOnCustomerMediaPlayerListener(this);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The item to play first. playVideo dereferences it whenever currentPlayIndex is 0.
        model = intent.getParcelableExtra("model");
        teaching_id = intent.getStringExtra("teaching_id");
        mContentVideoAdapter = new DigitalContentVideoAdapter(getApplicationContext(), this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mContentVideoAdapter);
        // On ACTION_DOWN this only updates the header's last-refresh text. It returns false so the
        // list still handles scrolling and clicks.
        mListView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    long now = System.currentTimeMillis();
                    // Minutes come from integer division, e.g. 150000 ms since the refresh gives
                    // "2"; anything under a minute, or no refresh yet, shows "just now".
                    if (mLastRefreshTime != 0 && now - mLastRefreshTime >= 60*1000)
                        mListView.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,(now - mLastRefreshTime) / (60 * 1000)));
                    else
                        mListView.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    break;
                default:
                    break;
            }
            return false;
        });
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Tapping the row already playing is ignored, so the video is not restarted.
            if(currentPlayIndex != position) {
                currentPlayIndex = position;
                mCurrentPosition = 0;
                playVideo();
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads without the progress dialog and stamps the time shown by
                // the touch handler.
                refreshData(false);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // The intent's model can play before any list data arrives, because index 0 reads the
        // model rather than the adapter. refreshData then maps it to its row.
        playVideo();
        refreshData(true);
    }

    public void playVideo() {
        btn_play.setBackgroundResource(R.drawable.btn_play);
        // Redraws the rows after currentPlayIndex changes.
        mContentVideoAdapter.notifyDataSetChanged();
        // Converts the row to an adapter index, e.g. row 3 plays getListData().get(2).
        if (currentPlayIndex != 0)
            model = mContentVideoAdapter.getListData().get(currentPlayIndex -1);
        mTextViewVideoName.setText(model.item_name);
        // Recreates the player if onDestroy has already cleared it.
        if(cMediaPlayer == null) {
            cMediaPlayer = new CustomerMediaPlayer(DigitalContentVideoActivity.this);
            cMediaPlayer.setOnCustomerMediaPlayerListener(this);
        }
        cMediaPlayer.playerMedia(model.content_url);
    }

    private void refreshData(boolean isShowProgress) {
        if (isShowProgress)
            showProgressDialog(R.string.loading);
        // Requests the teaching's "V" content with the user's token on an IO thread and handles
        // results on the main thread.
        ApiHelper.getApiService()
                .getTeachingContentInfo(teaching_id, "V", getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<TeachingContentModel>>(this, true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<TeachingContentModel> list) {
                        // A null list leaves the adapter untouched. An empty list shows a toast
                        // but still replaces the adapter data.
                        if (list == null)
                            return;
                        if (list.size() == 0)
                            Tool.toastMsg(getBaseContext(), getString(R.string.digital_not_data_msg_string));
                        // Finds the playing model's row (adapter index i is row i+1). If no
                        // item_id matches, currentPlayIndex keeps its earlier value.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).item_id.equals(model.item_id)) {
                                currentPlayIndex = i + 1;
                                break;
                            }
                        }
                        mContentVideoAdapter.setListData(list);
                        mListView.smoothScrollToPosition(currentPlayIndex);
                    }
                });
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onCustomerPlayerPrepared(MediaPlayer mp) {
        // The duration sets both the end label and the seek bar maximum, so progress and seeks
        // share its units. The video is then fitted to the windowed bounds.
        mTextViewVideoEndTime.setText(Tool.getTime(mp.getDuration()));
        mTextViewVideoStartTime.setText("00:00");
        mSeekBar.setMax(mp.getDuration());
        changeVideoSize(mHeight, mWidth);
    }

    @Override
    public void onCustomerPlayerProgress(int progress) {
        if (!isSeekBarChanging) {
            mCurrentPosition = progress;
            mSeekBar.setProgress(mCurrentPosition);
            mTextViewVideoStartTime.setText(Tool.getTime(mCurrentPosition));
        }
    }

    @Override
    public void onCustomerPlayerCompletion(MediaPlayer mp) {
        // Rewinds to the start and shows the paused icon instead of looping.
        mp.seekTo(0);
        mSeekBar.setProgress(0);
        mTextViewVideoStartTime.setText("00:00");
        btn_play.setBackgroundResource(R.drawable.btn_03);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the surface to the current player and records its first size as the windowed
        // bounds.
        cMediaPlayer.mMediaPlayer.setDisplay(holder);
        mHeight = mSurfaceView.getHeight();
        mWidth = mSurfaceView.getWidth();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Never lets the bounds drop below the first size, e.g. a change to 1080x600 after a first
        // size of 1080x810 still fits the video to 1080x810.
        height = height < mHeight ? mHeight : height;
        width = width < mWidth ? mWidth : width;
        changeVideoSize(height, width);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 视频超出显示区域时按比例缩小
     */
    private void changeVideoSize(int screen_height, int screen_width) {
        // 获取视频的宽高
        int mVideoWidth = cMediaPlayer.mMediaPlayer.getVideoWidth();
        int mVideoHeight = cMediaPlayer.mMediaPlayer.getVideoHeight();
        // Only shrinks, dividing both sides by the larger overflow ratio to keep the aspect. For
        // example, 1920x1080 in 1080x810 bounds gives ratios 1.78 and 1.33 and becomes about
        // 1080x608. A video that already fits keeps the current layout params.
        if(mVideoWidth > screen_width || mVideoHeight > screen_height){
            // 获取视频宽高比例
            float widthRatio = (float)mVideoWidth / (float)screen_width;
            float heightRatio = (float)mVideoHeight / (float)screen_height;
            float ratio = Math.max(widthRatio, heightRatio);
            mVideoWidth = (int)Math.ceil((float)mVideoWidth / ratio);
            mVideoHeight = (int)Math.ceil((float)mVideoHeight / ratio);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
            mSurfaceView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pauses when the activity leaves the screen; resuming it needs the play button.
        pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and nulls it, which also makes the play button show its toast.
        if(cMediaPlayer != null) {
            cMediaPlayer.ClearPlayer();
            cMediaPlayer = null;
        }
        super.onDestroy();
    }

    private void pause() {
        // btn_03 is the button background while paused and btn_play while playing.
        btn_play.setBackgroundResource(R.drawable.btn_03);
        cMediaPlayer.onPlayerPause();
    }

    private void start() {
        btn_play.setBackgroundResource(R.drawable.btn_play);
        cMediaPlayer.onPlayerStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.digital_content_video_btn_fullscreen:
                // Leaving full screen: a portrait video in portrait orientation was never rotated,
                // so it is restored directly; otherwise requesting portrait lets
                // onConfigurationChanged restore the window.
                if(isFullScreen) {
                    if (cMediaPlayer.mMediaPlayer.getVideoHeight() > cMediaPlayer.mMediaPlayer.getVideoWidth()
                            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        changeVideoSize(mHeight, mWidth);
                        windowPlayVideo();
                    }else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    // Entering full screen: a video taller than wide fills the screen in portrait;
                    // a wider one requests landscape and is laid out in onConfigurationChanged.
                    if (cMediaPlayer.mMediaPlayer.getVideoHeight() > cMediaPlayer.mMediaPlayer.getVideoWidth())
                        fullScreentPlayVideo();
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.digital_content_video_btn_next:
                // With no list data, next does nothing.
                if(mContentVideoAdapter.getCount() == 0)
                    break;
                // Wraps from the last row to the first, e.g. with 5 items row 5 goes to row 1.
                if(currentPlayIndex == mContentVideoAdapter.getCount())
                    currentPlayIndex = 1;
                else
                    currentPlayIndex++;
                mListView.smoothScrollToPosition(currentPlayIndex);
                mCurrentPosition = 0;
                playVideo();
                break;
            case R.id.digital_content_video_btn_play:
                if(cMediaPlayer == null) {
                    Tool.toastMsg(getApplicationContext(), getString(R.string.digital_play_content_string));
                    return;
                }
                if (cMediaPlayer.getIsPlayering())
                    pause();
                else
                    start();
                break;
            case R.id.digital_content_video_btn_prev:
                // Wraps from row 1 (or 0) to the last row. With an empty list the count is 0, so
                // the intent's model is replayed.
                if(currentPlayIndex <= 1)
                    currentPlayIndex = mContentVideoAdapter.getCount();
                else
                    currentPlayIndex--;
                mListView.smoothScrollToPosition(currentPlayIndex);
                mCurrentPosition = 0;
                playVideo();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label tracks the thumb for both user drags and player updates.
        mTextViewVideoStartTime.setText(Tool.getTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekBarChanging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeekBarChanging = false;
        // Seeks only once the drag ends, to the thumb's final position.
        cMediaPlayer.setSeekTo(seekBar.getProgress());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the windowed layout and landscape fills the screen.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            windowPlayVideo();
        else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            fullScreentPlayVideo();
    }

    /**
     * The container is restored to full width, 270dp high with a 50dp top margin, and the header
     * list and system UI are shown again.
     */
    private void windowPlayVideo() {
        mLinerLayout.setVisibility(View.VISIBLE);
        Tool.showSystemUI(getWindow());
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)mVideoRelativeLayout.getLayoutParams();
        relativeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        relativeParams.height = (int) Tool.convertDpToPx(DigitalContentVideoActivity.this, 270);
        relativeParams.setMargins(0, (int) Tool.convertDpToPx(DigitalContentVideoActivity.this, 50), 0, 0);
        mVideoRelativeLayout.setLayoutParams(relativeParams);
        btn_full_screen.setBackgroundResource(R.drawable.btn_full_screen);
        isFullScreen = !isFullScreen;
    }

    /**
     * The surface and its container both match the parent with no margin, and the header list and
     * system UI are hidden.
     */
    private void fullScreentPlayVideo() {
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mSurfaceView.setLayoutParams(videoParams);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)mVideoRelativeLayout.getLayoutParams();
        relativeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        relativeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        relativeParams.setMargins(0, 0, 0, 0);
        mVideoRelativeLayout.setLayoutParams(relativeParams);
        mLinerLayout.setVisibility(View.GONE);
        Tool.hideSystemUI(getWindow());
        btn_full_screen.setBackgroundResource(R.drawable.btn_screen);
        isFullScreen = !isFullScreen;
    }
}
