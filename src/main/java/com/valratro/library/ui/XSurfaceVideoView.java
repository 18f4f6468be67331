/*
 * A video player widget built on RelativeLayout that inflates its own controls and creates a
 * CustomMediaPlayer on the first playerVideo call. It hands that player the time labels, seek bar,
 * play button and surface holder. The view registers itself as the player's playing, completion,
 * progress, button and duration listener and forwards each event to an optional outer listener.
 * Full-screen switching moves the view between two caller-supplied LinearLayouts, either directly
 * or by requesting an orientation change that onConfigurationChanged turns into SmallScreen or
 * FullScreen. Controls toggle on surface taps and hide five seconds after a touch ends or playback
 * reports it is playing.
 */
package com.valratro.library.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

public class XSurfaceVideoView extends RelativeLayout implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, CustomerMediaPlayerListener, CustomerMediaPlayerButtonListener, CustomMdeiaPlayerDurationListener {

    private Context mContext;
    /**
     * Surface height and width recorded in surfaceCreated; both stay 0 until the surface exists
     * and are then used as fitting bounds in surfaceChanged and onPlayingItemListener.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Copied into the player only when it is created, so a later setmPlayerType call does not
     * reach a player that already exists.
     */
    private EPlayerType mPlayerType = EPlayerType.PAUSE;
    private CustomerMediaPlayerListener mPlayerVideoListener;
    private CustomerMediaPlayerButtonListener customerVideoPlayerButtonListener;
    private CustomMdeiaPlayerDurationListener mdeiaPlayerDurationListener;
    private boolean isAutoPlay;
    private String imageUrl;
    /**
     * Changed only by SmallScreen and FullScreen, and read by the fullscreen button to decide
     * which way to switch.
     */
    private boolean isFullscreen = false;
    private boolean isUseCache = true;

    /**
     * Both layouts are supplied by the caller and must be set before any full-screen switch,
     * because SmallScreen and FullScreen use them without null checks.
     */
    private LinearLayout fullScreenLayout;
    private LinearLayout smallVideoViewLayout;
    private RelativeLayout fullView;

    private SurfaceHolder mSurfaceHolder;
    private SurfaceView surfaceView;
    private TextView txtStartTime, txtEndTime, txtVideoName;
    private LinearLayout linearLayoutTop;
    private RelativeLayout relativeLayoutBottom;
    private ImageButton btnPlay, btnFullscreen;
    private ImageView mVideoImage;
    private SeekBar mSeekBar;

    /**
     * Stays null until the first playerVideo call; that null check is what separates first-time
     * setup from reload or resume.
     */
    private CustomMediaPlayer customMediaPlayer;

    private boolean isShowControl;
    /**
     * Native video size after fitting, or 0 before updateVideoViewSizeCenter first runs; with 0 by
     * 0 the fullscreen button sees 0 < 0 as false and takes the orientation-request branch.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private String videoName;
    private String playerUrl;


    public XSurfaceVideoView(Context context) {
        super(context);
        initView(context);
    }

    public XSurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XSurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setUseCache(boolean useCache) {
        isUseCache = useCache;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setmPlayerType(EPlayerType mPlayerType) {
        this.mPlayerType = mPlayerType;
    }

    /**
     * Also pushes the flag into an existing player, unlike the cache and type setters, which only
     * take effect at creation.
     */
    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        if (customMediaPlayer != null) {
            customMediaPlayer.setAutoPlay(this.isAutoPlay);
        }
    }

    public LinearLayout getFullScreenLayout() {
        return fullScreenLayout;
    }

    public void setFullScreenLayout(LinearLayout fullScreenLayout) {
        this.fullScreenLayout = fullScreenLayout;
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

    /**
     * Takes effect only if set before the first playerVideo call, since the player is given this
     * view as its duration listener only when this field is non-null at creation.
     */
    public void setMdeiaPlayerDurationListener(CustomMdeiaPlayerDurationListener mdeiaPlayerDurationListener) {
        this.mdeiaPlayerDurationListener = mdeiaPlayerDurationListener;
    }

    /**
     * The surface click toggles controls, the fullscreen button switches layouts, and the
     * whole-view touch listener drives the auto-hide timer; btnPlay is wired only through the
     * player that receives it.
     */
    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.xsurface_videoview_layout, this);
        surfaceView = findViewById(R.id.custom_videoview_surfaceview);
        linearLayoutTop = findViewById(R.id.xcustom_videoview_top);
        relativeLayoutBottom = findViewById(R.id.xcustom_videoview_bottom);
        mVideoImage = findViewById(R.id.xcustom_video_imageview);
        txtStartTime = findViewById(R.id.xcustom_videoview_start_time);
        txtEndTime = findViewById(R.id.xcustom_videoview_end_time);
        txtVideoName = findViewById(R.id.xcustom_videoview_name);
        btnPlay = findViewById(R.id.xcustom_videoview_btn_play);
        mSeekBar = findViewById(R.id.xcustom_videoview_seekbar);
        btnFullscreen = findViewById(R.id.xcustom_videoview_btn_fullscreen);
        surfaceView.setOnClickListener(this);
        btnFullscreen.setOnClickListener(this);
        setOnTouchListener(this);
    }

    /**
     * Built once and attached to the activity's content root, filling it; later calls return the
     * same view without adding it again.
     */
    public RelativeLayout createFullView() {
        if (fullView == null) {
            fullView = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fullView.setLayoutParams(params);
            fullView.setBackgroundResource(R.color.colorAccent);

            ViewGroup decor = (ViewGroup)CommonUtil.findActivity(mContext).findViewById(android.R.id.content);
            decor.addView(fullView);
        }
        return fullView;
    }

public String getPlayerUrl() {
    return playerUrl;
}

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    /**
     * Goes through the isSearch=false path, so with a player already created this resumes playback
     * rather than loading the new URL, which is only stored.
     */
    public void playerVideo(String playerUrl,String videoName) {
        this.videoName=videoName;
        playerVideo(playerUrl, false);
    }
    public void playerVideo(String playerUrl) {
        this.playerUrl=playerUrl;
        playerVideo(false);
    }

    public void playerVideo(String playerUrl,boolean isSearch) {
        this.playerUrl=playerUrl;
        playerVideo(isSearch);
    }

    /**
     * On first call this builds and configures the player and starts it; afterwards isSearch true
     * reloads playerUrl and false just resumes.
     */
    public void playerVideo(boolean isSearch) {
        if (customMediaPlayer == null) {
            // The progress dialog and cover image stay up until playback reports it is playing,
            // where onPlayingItemListener closes the dialog.
            BaseProgressDialog.showDialog(mContext);
            mVideoImage.setVisibility(VISIBLE);
            Glide.with(mContext).load(imageUrl).into(mVideoImage);
            customMediaPlayer = new CustomMediaPlayer(mContext);
            customMediaPlayer.setUseCache(isUseCache);
            customMediaPlayer.setcPlayerType(mPlayerType);
            customMediaPlayer.setTxt_start_time(txtStartTime);
            customMediaPlayer.setTxt_end_time(txtEndTime);
            customMediaPlayer.setcSeekBar(mSeekBar);
            customMediaPlayer.setBtn_play(btnPlay);
            customMediaPlayer.setTxt_name(txtVideoName);
            customMediaPlayer.setAutoPlay(isAutoPlay);
            customMediaPlayer.setOnCustomerMediaPlayerListener(this);
            customMediaPlayer.setMediaPlayerButtonListener(this);
            if (mdeiaPlayerDurationListener != null) {
                customMediaPlayer.setMdeiaPlayerDurationListener(this);
            }
            customMediaPlayer.startPlayer(playerUrl,videoName);
            // The callback is registered after startPlayer; if the surface already exists, no
            // surfaceCreated callback will arrive, so it is called directly to give the player its
            // display holder.
            mSurfaceHolder = surfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setKeepScreenOn(true);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
                surfaceCreated(mSurfaceHolder);
            }
        } else if (isSearch) {
            customMediaPlayer.startPlayer(playerUrl,videoName);
        } else {
            customMediaPlayer.onStart();
        }
    }

    @SuppressWarnings("deprecation")
    private void updateVideoViewSizeCenter(int screenHeight, int screenWidth) {

        mVideoHeight = customMediaPlayer.getVideoHeight();
        mVideoWidth = customMediaPlayer.getVideoWidth();
        if (mVideoWidth > screenWidth || mVideoHeight > screenHeight) {
            float heightRatio = (float) mVideoHeight
                    / (float) screenHeight;
            float widthRatio = (float) mVideoWidth
                    / (float) screenWidth;

            float ratio = Math.max(heightRatio, widthRatio);
            mVideoWidth = (int) Math
                    .ceil((float) mVideoWidth / ratio);
            mVideoHeight = (int) Math
                    .ceil((float) mVideoHeight / ratio);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
            surfaceView.setLayoutParams(lp);
        }
    }

    public void ClearVideo() {
        if (customMediaPlayer != null) {
            customMediaPlayer.ClearPlayer();
        }
    }

    public void PauseVideo() {
        if (customMediaPlayer != null) {
            customMediaPlayer.onPause();
        }
    }

    /**
     * Calls the player without a null check, so this, getDuration and getCurrentDuration need a
     * prior playerVideo call.
     */
    public void SeekTo(int time) {
        customMediaPlayer.SeekTo(time);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player needs the holder to render; the recorded surface size later bounds the fitted
        // video.
        customMediaPlayer.setDisplayHolder(holder);
        mHeight = surfaceView.getHeight();
        mWidth = surfaceView.getWidth();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Takes the larger of the new and recorded sizes, so a smaller surface never lowers the
        // bounds below those seen at creation.
        int mHeightOne = height < mHeight ? mHeight : height;
        int mWidthOne = width < mWidth ? mWidth : width;
        updateVideoViewSizeCenter(mHeightOne, mWidthOne);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onClick(View v) {
        if (v == surfaceView) {
            if (isShowControl) {
                HideControl();
            } else {
                ShowControl();
            }
            // Flipped after acting, so the flag always describes the state just applied.
            isShowControl = !isShowControl;
        } else if (v == btnFullscreen) {

            if (isFullscreen) {         //表示全屏时点击按钮
                // A portrait-shaped video in portrait orientation goes back to the small layout
                // directly; any other case requests portrait orientation and leaves the move to
                // onConfigurationChanged.
                if (mVideoWidth < mVideoHeight && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    SmallScreen();
                } else {
                    MyActivityManager.getInstance().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {    //小屏时点击按钮
                // A portrait-shaped video enters full screen without rotating; otherwise landscape
                // is requested, and the layout switch happens when the configuration change
                // reaches this view.
                if (mVideoWidth < mVideoHeight) {
                    FullScreen();
                } else {
                    MyActivityManager.getInstance().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape act; any other orientation value changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            SmallScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FullScreen();
        }
    }


    private void SmallScreen() {
        // 使界面退出全屏
        if (getParent() == smallVideoViewLayout) {
            return;
        }
        // Removing every child of the full-screen layout is what detaches this view before it is
        // re-added to the small layout.
        fullScreenLayout.removeAllViews();
        fullScreenLayout.setVisibility(View.GONE);
        smallVideoViewLayout.addView(this);
        smallVideoViewLayout.setVisibility(View.VISIBLE);
        btnFullscreen.setBackgroundResource(R.drawable.fullscreen_01);
        isFullscreen = false;
    }

    private void FullScreen() {
        // An unattached view cannot be moved, so nothing happens then.
        ViewGroup v = (ViewGroup) getParent();
        if (v == null) {
            return;
        }

        // Clears the whole current parent, so any other child of the small layout is removed as
        // well.
        v.removeAllViews();
        fullScreenLayout.addView(this);
        fullScreenLayout.setVisibility(View.VISIBLE);
        // Immersive flags hide the status and navigation bars while the full-screen layout is
        // shown.
        int flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        fullScreenLayout.setSystemUiVisibility(flag);
        btnFullscreen.setBackgroundResource(R.drawable.fullscreen_02);
        isFullscreen = true;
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
     * Created with the no-argument constructor, so it runs on the thread that built the view;
     * every message hides the controls whatever its what value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HideControl();
            isShowControl = false;
        }

    };

    /**
     * Posted with a delay through the same handler and turned into a message that hides the
     * controls.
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
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending hide so controls stay visible while the user
                // interacts.
                handler.removeCallbacks(runnable);
                break;
            case MotionEvent.ACTION_UP:
                // Releasing the touch starts a 5000 ms countdown before the controls hide.
                handler.postDelayed(runnable, 5000);
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPlayingItemListener(int currentPosition) {
        // Schedules another hide without removing earlier ones, so several may be pending; each
        // only hides the controls.
        handler.postDelayed(runnable, 5 * 1000);
        BaseProgressDialog.closeDialog();
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayingItemListener(currentPosition);
        }
        // Refits the surface to the size recorded in surfaceCreated now that the player reports
        // the video dimensions.
        updateVideoViewSizeCenter(mHeight, mWidth);
    }

    @Override
    public void onPlayerCompletion(MediaPlayer player) {
        // Shows the cover image again at the end; the play button hides it on the next start.
        mVideoImage.setVisibility(VISIBLE);
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayerCompletion(player);
        }
    }

    @Override
    public void onPlayingProgressChanged(int progress) {
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayingProgressChanged(progress);
        }
    }

    public int getDuration() {
        return customMediaPlayer.getDuration();
    }

    public int getCurrentDuration() {
        return customMediaPlayer.getCurrentDuration();
    }

    public void setVolume(float volume) {
        if (customMediaPlayer != null) {
            customMediaPlayer.setVolume(volume);
        }
    }

    public void resetPlayer() {
        if (customMediaPlayer != null) {
            customMediaPlayer.resetPlayer();
        }
    }

    @Override
    public void PlayerPlayBtnClick(View v) {
        // Hides the cover image before forwarding so the video surface becomes visible.
        mVideoImage.setVisibility(GONE);
        if (customerVideoPlayerButtonListener != null) {
            customerVideoPlayerButtonListener.PlayerPlayBtnClick(v);
        }

    }

    @Override
    public void PlayerPauseBtnClick(View v) {
        if (customerVideoPlayerButtonListener != null) {
            customerVideoPlayerButtonListener.PlayerPauseBtnClick(v);
        }
    }

    @Override
    public void CurrentPlayerDuration(int currentDuration) {
        if (mdeiaPlayerDurationListener != null) {
            mdeiaPlayerDurationListener.CurrentPlayerDuration(currentDuration);
        }
    }
}
