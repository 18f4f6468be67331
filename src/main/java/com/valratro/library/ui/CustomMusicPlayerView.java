/*
 * Composite audio player view that inflates time labels, a play button and a seek bar, then hands
 * them to a CustomMediaPlayer that drives them. The player is created lazily on the first
 * playerStart, which also shows the shared loading dialog; a playing-item callback closes it.
 * Settings kept in fields are copied into the player only at that moment, except autoPlay, which
 * is also forwarded at once. The view registers itself as the player's listener and passes each
 * callback on to the matching outside listener when one is set.
 */
package com.valratro.library.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valratro.library.R;
import com.valratro.library.category.CustomMediaPlayer;
import com.valratro.library.xenum.EPlayerType;
import com.valratro.library.xinterface.CustomMdeiaPlayerDurationListener;
import com.valratro.library.xinterface.CustomerMediaPlayerButtonListener;
import com.valratro.library.xinterface.CustomerMediaPlayerListener;

/**
 * 音频播放控件
 */

public class CustomMusicPlayerView extends RelativeLayout implements CustomerMediaPlayerListener,
        CustomerMediaPlayerButtonListener,CustomMdeiaPlayerDurationListener{

    private Context mContext;
    private CustomMediaPlayer customMediaPlayer;//播放器
    /**
     * Copied into the player only when the player is created; changing it later does not reach an
     * existing player.
     */
    private EPlayerType mPlayerType = EPlayerType.PAUSE;
    private TextView txtStartTime;// 开始时间
    private TextView txtEndTime;// 结束时间
    private ImageButton btnPlay;//播放/暂停
    private SeekBar mSeekBar;//进度条
    private boolean isAutoPlay = false;//是否自动播放
    private CustomerMediaPlayerButtonListener customerMusicPlayerButtonListener;
    private CustomerMediaPlayerListener mPlayerVideoListener;
    private CustomMdeiaPlayerDurationListener mdeiaPlayerDurationListener;
    private String playerUrl;
    /**
     * Like mPlayerType, read once when the player is created.
     */
    private boolean isUseCache = true;//是否使用代理缓存

    public void setUseCache(boolean useCache) {
        isUseCache = useCache;
    }


    public void setmPlayerType(EPlayerType mPlayerType) {
        this.mPlayerType = mPlayerType;
    }


    public void setAutoPlay(boolean autoPlay) {
        // Stored for a player created later, and also forwarded to a player that already exists.
        isAutoPlay = autoPlay;
        if (customMediaPlayer != null) {
            customMediaPlayer.setAutoPlay(isAutoPlay);
        }
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        // Only stores the URL; nothing is loaded until a playerStart call uses it.
        this.playerUrl = playerUrl;
    }

    public void setmPlayerVideoListener(CustomerMediaPlayerListener mPlayerVideoListener) {
        this.mPlayerVideoListener = mPlayerVideoListener;
    }

    public void setCustomerMusicPlayerButtonListener(CustomerMediaPlayerButtonListener customerMusicPlayerButtonListener) {
        this.customerMusicPlayerButtonListener = customerMusicPlayerButtonListener;
    }

    public void setMdeiaPlayerDurationListener(CustomMdeiaPlayerDurationListener mdeiaPlayerDurationListener) {
        // Must be set before the first playerStart, because the player is subscribed to duration
        // updates only if this is non-null when it is created.
        this.mdeiaPlayerDurationListener = mdeiaPlayerDurationListener;
    }

    public CustomMusicPlayerView(Context context) {
        super(context);
        initView(context);
    }

    public CustomMusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomMusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // The layout must provide the four ids looked up below; the casts depend on their view
        // types.
        LayoutInflater.from(mContext).inflate(R.layout.musicplayer_layout, this);

        txtStartTime = (TextView) findViewById(R.id.custom_player_starttime);
        txtEndTime = (TextView) findViewById(R.id.custom_player_endtime);
        btnPlay = (ImageButton) findViewById(R.id.custom_player_btnpaly);
        mSeekBar = (SeekBar) findViewById(R.id.custom_player_seekbar);
    }

    public void playerStart(String palyerUrl) {
        this.playerUrl = palyerUrl;
        // Passes false, so once the player exists a new URL is stored but the player's onStart is
        // called instead of loading it; use the two-argument form with true to load a new URL.
        playerStart(false);
    }

    public void playerStart(String palyerUrl, boolean flags) {
        this.playerUrl = palyerUrl;
        playerStart(flags);
    }

    public void playerStart(boolean flags) {

        // On the first call the flag is ignored and playback always starts from playerUrl. On
        // later calls, true restarts with the current playerUrl and false calls onStart on the
        // existing player.
        if (customMediaPlayer == null) {
            // Shown before the player is built; onPlayingItemListener closes it.
            BaseProgressDialog.showDialog(mContext);
            customMediaPlayer = new CustomMediaPlayer(mContext);
            customMediaPlayer.setUseCache(isUseCache);
            customMediaPlayer.setcPlayerType(mPlayerType);
            customMediaPlayer.setTxt_start_time(txtStartTime);
            customMediaPlayer.setTxt_end_time(txtEndTime);
            customMediaPlayer.setcSeekBar(mSeekBar);
            customMediaPlayer.setBtn_play(btnPlay);
            customMediaPlayer.setAutoPlay(isAutoPlay);
            customMediaPlayer.setOnCustomerMediaPlayerListener(this);
            customMediaPlayer.setMediaPlayerButtonListener(this);
            // The player reports durations to this view, which forwards them, so subscribing is
            // skipped when there is no outside listener to forward to.
            if(mdeiaPlayerDurationListener !=null) {
                customMediaPlayer.setMdeiaPlayerDurationListener(this);
            }
            customMediaPlayer.startPlayer(playerUrl);

        } else if (flags) {
            customMediaPlayer.startPlayer(playerUrl);
        } else {
            customMediaPlayer.onStart();
        }


    }

    //释放播放器信息
    public void ClearPlayer() {
        if (customMediaPlayer != null) {
            customMediaPlayer.ClearPlayer();
        }
    }

    //暂停播放
    public void PausePlayer() {
        if (customMediaPlayer != null) {
            customMediaPlayer.onPause();
        }
    }

    public void SeekTo(int second) {
        // Calls the player directly, so playerStart must have created it first; the same holds for
        // getDuration and getCurrentDuration.
        customMediaPlayer.SeekTo(second);
    }

    //播放项回调，关闭加载框
    @Override
    public void onPlayingItemListener(int position) {
        // Runs on every item report; BaseProgressDialog is static, so this closes whichever
        // progress dialog is showing.
        BaseProgressDialog.closeDialog();
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayingItemListener(position);
        }
    }

    //播放完成
    @Override
    public void onPlayerCompletion(MediaPlayer mp) {
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayerCompletion(mp);
        }
    }

    //播放进度
    @Override
    public void onPlayingProgressChanged(int maxduration) {
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onPlayingProgressChanged(maxduration);
        }
    }

    //获取总时长
    public int getDuration() {
        return customMediaPlayer.getDuration();
    }

    //获取当前播放时长
    public int getCurrentDuration() {
        return customMediaPlayer.getCurrentDuration();
    }

    //修改声音高低
    public void setVolume(float volume) {
        if (customMediaPlayer != null) {
            customMediaPlayer.setVolume(volume);
        }
    }

    //播放器复位
    public void resetPlayer(){
        if (customMediaPlayer != null) {
            customMediaPlayer.resetPlayer();
        }
    }

    //播放按钮监听
    @Override
    public void PlayerPlayBtnClick(View view) {
        if (customerMusicPlayerButtonListener != null) {
            customerMusicPlayerButtonListener.PlayerPlayBtnClick(view);
        }
    }

    //暂停按钮监听
    @Override
    public void PlayerPauseBtnClick(View view) {
        if (customerMusicPlayerButtonListener != null) {
            customerMusicPlayerButtonListener.PlayerPauseBtnClick(view);
        }
    }

    @Override
    public void CurrentPlayerDuration(int position) {
        if (mdeiaPlayerDurationListener != null) {
            mdeiaPlayerDurationListener.CurrentPlayerDuration(position);
        }
    }
}
