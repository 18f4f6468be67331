/*
 * A RelativeLayout that inflates a video layout around a TextureView and drives playback through a
 * CustomMediaPlayer it creates on the first playerVideo call, handing that player its time labels,
 * seek bar, play button and name label. The player reports back through the three listener
 * interfaces this view implements, and each callback is passed on to the matching external
 * listener when one is set. When the texture's surface becomes available it goes to the player,
 * and a matrix transform keeps the video centered at its aspect ratio. Fullscreen moves this view
 * between smallVideoViewLayout and a black overlay added to the activity's content view, driven by
 * button clicks and orientation changes. While fullscreen, a Handler hides the top and bottom bars
 * 5 seconds after a touch ends. Listeners and flags passed to the player must be set before the
 * first playerVideo call.
 */
package com.valratro.library.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valratro.library.R;
import com.valratro.library.category.CustomMediaPlayer;
import com.valratro.library.category.MyActivityManager;
import com.valratro.library.utils.CommonUtil;
import com.valratro.library.xenum.EPlayerType;
import com.valratro.library.xinterface.CustomMdeiaPlayerDurationListener;
import com.valratro.library.xinterface.CustomerMediaPlayerButtonListener;
import com.valratro.library.xinterface.CustomerMediaPlayerListener;
import com.valratro.library.xinterface.CustomerPlayerVideoBtnBackListener;

/**
 * Acts as its own listener for the texture, clicks, touches and all player callbacks, so every
 * player event passes through this class before reaching the fields set below.
 */
public class CustomVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener, View.OnClickListener, View.OnTouchListener,
        CustomerMediaPlayerListener, CustomerMediaPlayerButtonListener, CustomMdeiaPlayerDurationListener {

    private Context mContext;
    private CustomMediaPlayer customMediaPlayer;
    private RelativeLayout fullView;
    /**
     * Handed to the player only when it is created, so setmPlayerType after the first playerVideo
     * call does not reach an existing player.
     */
    private EPlayerType mPlayerType = EPlayerType.PAUSE;

    private TextureView textureView;
    private RelativeLayout linearLayoutTop;
    private RelativeLayout relativeLayoutBottom;
    private ImageView mVideoImage;
    private TextView txtStartTime;
    private TextView txtEndTime;
    private TextView txtVideoName;
    private ImageButton btnPlay;
    private SeekBar mSeekBar;
    private ImageButton btnFullscreen;
    private ImageView btnBack;
    /**
     * True while this view sits inside fullView; only FullScreen and SmallScreen change it.
     */
    private boolean isFullscreen = false;
    private CustomerMediaPlayerListener mPlayerVideoListener;
    private CustomMdeiaPlayerDurationListener mdeiaPlayerDurationListener;
    private CustomerMediaPlayerButtonListener customerVideoPlayerButtonListener;
    private CustomerPlayerVideoBtnBackListener mPlayerBackListener;
    private boolean isAutoPlay;
    /**
     * Container this view is re-added to when leaving fullscreen; SmallScreen uses it without a
     * null check, so it must be set before fullscreen is left.
     */
    private LinearLayout smallVideoViewLayout;
    private String playerUrl;
    private String imageUrl;

    private String videoName;
    /**
     * Zero until onPlayingItemListener copies them from the player; they feed both the centering
     * matrix and the fullscreen choice in onClick.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean isUseCache = true;

    public CustomVideoView(Context context) {
        super(context);
        initView(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setUseCache(boolean useCache) {
        this.isUseCache = useCache;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setmPlayerType(EPlayerType mPlayerType) {
        this.mPlayerType = mPlayerType;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.isAutoPlay = autoPlay;
        // Also pushed to an existing player, so the flag still applies after playback has started.
        if (customMediaPlayer != null) customMediaPlayer.setAutoPlay(isAutoPlay);
    }

    public LinearLayout getSmallVideoViewLayout() {
        return smallVideoViewLayout;
    }

    public void setSmallVideoViewLayout(LinearLayout smallVideoViewLayout) {
        this.smallVideoViewLayout = smallVideoViewLayout;
    }

    public void setmPlayerVideoListener(CustomerMediaPlayerListener mPlayerVideoListener) {
        this.mPlayerVideoListener = mPlayerVideoListener;
    }

    public void setCustomerVideoPlayerButtonListener(CustomerMediaPlayerButtonListener customerVideoPlayerButtonListener) {
        this.customerVideoPlayerButtonListener = customerVideoPlayerButtonListener;
    }

    public void setmPlayerBackListener(CustomerPlayerVideoBtnBackListener mPlayerBackListener) {
        this.mPlayerBackListener = mPlayerBackListener;
        // Showing the button here needs btnBack, which every constructor has already found through
        // initView.
        btnBack.setVisibility(VISIBLE);
    }

    /**
     * Must be set before the first playerVideo call, because the player is wired to this view's
     * CurrentPlayerDuration only if this field is non-null when the player is created.
     */
    public void setMdeiaPlayerDurationListener(CustomMdeiaPlayerDurationListener mdeiaPlayerDurationListener) {

        this.mdeiaPlayerDurationListener = mdeiaPlayerDurationListener;
    }

    //初始化控件
    private void initView(Context context) {
        mContext = context;
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById calls below search them.
        LayoutInflater.from(mContext).inflate(R.layout.custom_videoview_layout, this);
        textureView = findViewById(R.id.custom_videoview_textureview);
        linearLayoutTop = findViewById(R.id.custom_videoview_top);
        relativeLayoutBottom = findViewById(R.id.custom_videoview_bottom);
        mVideoImage = findViewById(R.id.custom_video_imageview);
        txtStartTime = findViewById(R.id.custom_videoview_start_time);
        txtEndTime = findViewById(R.id.custom_videoview_end_time);
        txtVideoName = findViewById(R.id.custom_videoview_name);
        btnPlay = findViewById(R.id.custom_videoview_btn_play);
        mSeekBar = findViewById(R.id.custom_videoview_seekbar);
        btnFullscreen = findViewById(R.id.custom_videoview_btn_fullscreen);
        btnBack = findViewById(R.id.custom_video_btnback);
        btnBack.setOnClickListener(this);
        // The texture gets both a click listener, which toggles the bars, and a touch listener,
        // which restarts the auto-hide timer.
        textureView.setOnClickListener(this);
        btnFullscreen.setOnClickListener(this);
        textureView.setOnTouchListener(this);
    }

    /**
     * Builds the black overlay once and attaches it to the activity's content view; later calls
     * return the same overlay.
     */
    private RelativeLayout createFullView() {
        if (fullView == null) {
            fullView = new RelativeLayout(mContext);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            fullView.setLayoutParams(params);
            fullView.setBackgroundResource(R.color.black);

            ViewGroup rootView = CommonUtil.findActivity(mContext).findViewById(android.R.id.content);
            rootView.addView(fullView);
        }
        return fullView;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    public void playerVideo(String filePathUrl, String videoName) {
        this.videoName = videoName;
        playerVideo(filePathUrl, false);
    }

    /**
     * With an existing player and isRestart false, only onStart runs, so the url stored here is
     * used only on player creation or a later restart.
     */
    public void playerVideo(String filePathUrl) {
        this.playerUrl = filePathUrl;
        playerVideo(false);
    }

    public void playerVideo(String filePathUrl, boolean isRestart) {
        this.playerUrl = filePathUrl;
        playerVideo(isRestart);
    }

    public void playerVideo(boolean isRestart) {
        if (customMediaPlayer == null) {//首次播放视频
            // The dialog stays up until onPlayingItemListener closes it.
            BaseProgressDialog.showDialog(mContext);
            if (!TextUtils.isEmpty(imageUrl)) {
                mVideoImage.setVisibility(VISIBLE);
                Glide.with(mContext).load(imageUrl).into(mVideoImage);
            }
            customMediaPlayer = new CustomMediaPlayer(mContext);
            customMediaPlayer.setUseCache(isUseCache);
            customMediaPlayer.setcPlayerType(mPlayerType);//播放类型
            customMediaPlayer.setTxt_start_time(txtStartTime);//当前播放时间文本
            customMediaPlayer.setTxt_end_time(txtEndTime);//视频总时间文本
            customMediaPlayer.setcSeekBar(mSeekBar);//视频进度条
            customMediaPlayer.setBtn_play(btnPlay);//播放按钮
            customMediaPlayer.setTxt_name(txtVideoName);//视频名称
            customMediaPlayer.setAutoPlay(isAutoPlay);
            customMediaPlayer.setOnCustomerMediaPlayerListener(this);
            customMediaPlayer.setMediaPlayerButtonListener(this);
            if (mdeiaPlayerDurationListener != null) {
                // Registers this view rather than the external listener, so duration calls reach
                // it through CurrentPlayerDuration.
                customMediaPlayer.setMdeiaPlayerDurationListener(this);
            }
            customMediaPlayer.startPlayer(playerUrl, videoName);
            // The player gets its surface only in onSurfaceTextureAvailable, so this listener must
            // be registered for the picture to show.
            textureView.setSurfaceTextureListener(this);
        } else {
            if (isRestart) {//视频非首次播放时是否重新播放
                customMediaPlayer.startPlayer(playerUrl, videoName);
            } else {
                customMediaPlayer.onStart();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // customMediaPlayer is non-null here because this listener is registered only after the
        // player is created.
        customMediaPlayer.setSurface(surface);//不能省略
        updateTextureViewSizeCenter();// 居中TextureView
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 实现TextureView中视频的居中展示
     */
    private void updateTextureViewSizeCenter() {
        // 缩放倍数
        float sx = (float) getWidth() / (float) mVideoWidth;
        // Example: a 1000x500 view and a 400x400 video give sx 2.5 and sy 1.25.
        float sy = (float) getHeight() / (float) mVideoHeight;

        Matrix matrix = new Matrix();
        //第1步:把视频区移动到View区,使两者中心点重合.
        matrix.preTranslate((getWidth() - mVideoWidth) / 2, (getHeight() - mVideoHeight) / 2);
        //第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来.
        matrix.preScale((float) mVideoWidth / getWidth(), (float) mVideoHeight / getHeight());
        //第3步，等比例放大或缩小,直到视频区的一边和View一边相等.如果另一边和view的
        // 一边不相等，则留下空隙
        if (sx >= sy) {
            // The smaller factor wins so the whole frame fits: in the example 1.25 turns 400x400
            // into 500x500, centered with 250 px bars left and right.
            matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2);
        }
        textureView.setTransform(matrix);
        postInvalidate();
    }

    public void ClearVideo() {
        if (customMediaPlayer != null) customMediaPlayer.ClearPlayer();
    }

    public void PauseVideo() {
        if (customMediaPlayer != null) customMediaPlayer.onPause();
    }

    /**
     * Unlike the pause and clear wrappers, this has no null guard and needs playerVideo to have
     * run first.
     */
    public void SeekTo(int i) {
        customMediaPlayer.SeekTo(i);
    }

    /**
     * Flipped by each tap on the video; it starts false whatever the bars' initial visibility is.
     */
    private boolean isShowControl;//是否显示上下两个控制条
    /**
     * Hides the bars only if still fullscreen, so a timer that fires after returning to small
     * screen changes nothing; msg.what is not checked.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFullscreen) {
                HideControl();
                isShowControl = false;
            }
        }
    };

    /**
     * Posted 5000 ms after entering fullscreen or lifting a finger; it only sends a message to
     * handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    @Override
    public void onClick(View view) {
        if (view == textureView) {
            if (isShowControl) {//如果播放器底部控制条正在显示
                HideControl();
            } else {
                ShowControl();
            }
            isShowControl = !isShowControl;
        } else if (view == btnFullscreen) {//切换屏幕
            if (isFullscreen) {
                // Leaving fullscreen: a portrait video on a portrait device goes back directly,
                // while otherwise portrait is requested and onConfigurationChanged calls
                // SmallScreen.
                if (mVideoWidth < mVideoHeight && mContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    SmallScreen();
                } else {
                    MyActivityManager.getInstance().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                // Entering: a 720x1280 video goes fullscreen without rotating, while 1920x1080 or
                // a square video requests landscape and onConfigurationChanged then calls
                // FullScreen.
                if (mVideoWidth < mVideoHeight) {
                    FullScreen();
                } else {
                    MyActivityManager.getInstance().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        } else if (view == btnBack) {
            // In fullscreen, back acts as the fullscreen button and leaves by the same rules;
            // otherwise it goes to the back listener if one is set.
            if (isFullscreen) {
                btnFullscreen.performClick();
            } else {
                if (mPlayerBackListener != null) {
                    mPlayerBackListener.onPlayerBack();
                }
            }
        }
    }

    /**
     * 手机横竖屏切换回调
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            // Portrait while not fullscreen leaves nothing to undo; landscape calls FullScreen
            // even when already fullscreen, which just re-adds this view to the same overlay.
            if (!isFullscreen) {
                return;
            }
            SmallScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) //横屏
        {
            FullScreen();
        }
    }

    //小屏显示
    private void SmallScreen() {
        // Emptying the overlay detaches this view, which addView needs because a view can have
        // only one parent; the overlay stays attached but hidden for reuse.
        fullView.removeAllViews();
        fullView.setVisibility(GONE);
        smallVideoViewLayout.addView(this);
        smallVideoViewLayout.setVisibility(VISIBLE);
        btnFullscreen.setBackgroundResource(R.drawable.xplayer_btn_fullscreen);
        isFullscreen = false;
    }

    //全屏显示
    private void FullScreen() {
        ViewGroup group = (ViewGroup) this.getParent();
        // Without a parent there is nothing to move from, so the call does nothing.
        if (null == group) {
            return;
        }
        // Removes every child of the current parent, not only this view, and SmallScreen re-adds
        // only this view.
        group.removeAllViews();
        fullView = createFullView();
        fullView.addView(this);
        fullView.setVisibility(VISIBLE);
        /*
          SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION：隐藏NAVIGATION bar
          SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN：隐藏状态栏
          SYSTEM_UI_FLAG_FULLSCREEN：隐藏状态栏和NAVIGATION bar ,非模拟按键手机，滑动屏幕midBar也不会出来
          SYSTEM_UI_FLAG_IMMERSIVE：从上到下滑动，midBar会慢慢出来，一直保持能看到
         */
        fullView.setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE);
        btnFullscreen.setBackgroundResource(R.drawable.xplayer_btn_smallscreen);
        isFullscreen = true;
        // Starts the auto-hide countdown for the bars on entering fullscreen.
        handler.postDelayed(runnable, 5000);
    }

    private void HideControl() {
        linearLayoutTop.setVisibility(GONE);
        relativeLayoutBottom.setVisibility(GONE);
    }

    private void ShowControl() {
        linearLayoutTop.setVisibility(VISIBLE);
        relativeLayoutBottom.setVisibility(VISIBLE);
    }

    /**
     * 播放上下控制条是否显示
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing cancels any pending hide and lifting schedules a new one, so the bars
                // stay while the video is touched.
                handler.removeCallbacks(runnable);
                break;
            case MotionEvent.ACTION_UP:
                handler.postDelayed(runnable, 5000);
                break;
        }
        // Passes the event to this layout's own onTouchEvent; its result decides whether the
        // texture view still handles the touch and so whether its click listener can fire.
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onPlayingItemListener(int response) {
        // The dimensions are read here, after the player first reports an item, then the video is
        // re-centered and the dialog from playerVideo is closed.
        mVideoHeight = customMediaPlayer.getVideoHeight();
        mVideoWidth = customMediaPlayer.getVideoWidth();
        updateTextureViewSizeCenter();// 居中TextureView
        BaseProgressDialog.closeDialog();
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayingItemListener(response);
        }
    }

    @Override
    public void onPlayerCompletion(MediaPlayer mediaPlayer) {
        // The poster image comes back at the end of playback and is hidden again when the play
        // button is pressed.
        mVideoImage.setVisibility(VISIBLE);
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayerCompletion(mediaPlayer);
        }
    }

    @Override
    public void onPlayingProgressChanged(int onProgressResponse) {
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayingProgressChanged(onProgressResponse);
        }
    }

    /**
     * No null guard: both duration getters need the player created by playerVideo.
     */
    public int getDuration() {
        return customMediaPlayer.getDuration();
    }

    public int getCurrentDuration() {
        return customMediaPlayer.getCurrentDuration();
    }

    public void setVolume(float leftVolume) {
        if (customMediaPlayer != null) customMediaPlayer.setVolume(leftVolume);
    }

    /**
     * 重置播放器
     */
    public void resetPlayer() {
        // Resets the player but keeps the instance, so the next playerVideo takes the
        // restart-or-resume branch rather than creating a player.
        if (customMediaPlayer != null) {
            customMediaPlayer.resetPlayer();
        }
    }

    @Override
    public void PlayerPlayBtnClick(View view) {
        // Hides the poster image before passing the click to the external button listener.
        mVideoImage.setVisibility(GONE);
        if (customerVideoPlayerButtonListener != null) {
            customerVideoPlayerButtonListener.PlayerPlayBtnClick(view);
        }
    }

    @Override
    public void PlayerPauseBtnClick(View view) {
        if (customerVideoPlayerButtonListener != null) {
            customerVideoPlayerButtonListener.PlayerPauseBtnClick(view);
        }
    }

    @Override
    public void CurrentPlayerDuration(int durationTime) {
        if (mdeiaPlayerDurationListener != null) {
            mdeiaPlayerDurationListener.CurrentPlayerDuration(durationTime);
        }
    }
}
