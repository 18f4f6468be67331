/*
 * Wraps one Android MediaPlayer with an optional playlist, optional playback widgets (play,
 * previous and next buttons, a seek bar, name and time labels) and listener callbacks. The
 * startPlayer overloads pick a url, reset the player, send http(s) urls through a caching proxy
 * when enabled, and prepare asynchronously. onPrepared then fills the labels and seek bar, and
 * starts playback if auto-play is on. onStart launches timers whose tasks post messages to the
 * handler, which updates the widgets and reports positions on the handler's thread. On completion,
 * cPlayerType decides whether to advance, repeat, pick at random or rewind and pause. The button
 * and seek-bar setters register this object as their listener, so onClick and the seek-bar
 * callbacks drive navigation and seeking.
 */
package com.valratro.library.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valratro.library.R;
import com.valratro.library.ui.BaseControl;
import com.valratro.library.utils.CommonUtil;
import com.valratro.library.xenum.EPlayerType;
import com.valratro.library.xinterface.CustomMdeiaPlayerDurationListener;
import com.valratro.library.xinterface.CustomerMediaPlayerButtonListener;
import com.valratro.library.xinterface.CustomerMediaPlayerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the player, view and seek-bar listener interfaces itself, so one instance receives
 * every callback; initPlayer and the widget setters register it.
 */
public class CustomMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnBufferingUpdateListener {
    // 音频焦点
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;
    /**
     * Fetched lazily by requestAudioFocus and set back to null by abandonAudioFocus, so the next
     * request fetches the service again.
     */
    private AudioManager mAudioMgr;
    // 媒体播放类
    private MediaPlayer mPlayer;
    // 当前的播放时间
    private int mCurrentPosition = 0;
    // 播放链接
    private String player_url;
    /**
     * Stays null when the no-argument constructor is used; the empty-url toast, the caching proxy
     * and requestAudioFocus all read it.
     */
    private Context mContext;
    private CustomerMediaPlayerListener mPlayerListener;
    private CustomMdeiaPlayerDurationListener mdeiaPlayerDurationListener;
    private CustomerMediaPlayerButtonListener mediaPlayerButtonListener;

    private SeekBar cSeekBar;
    private ImageButton btn_play, btn_prev, btn_next;
    private TextView txt_name, txt_start_time, txt_end_time;

    /**
     * Read with 1-based positions: item n is at list index n - 1, and a current index of 0 means
     * no item has been chosen yet.
     */
    private List<PlayerModel> listModel;
    /**
     * Starts as PAUSE; it picks the onCompletion branch and makes the previous and next buttons
     * choose at random when set to Radom.
     */
    private EPlayerType cPlayerType;
    // 当前播放器的索引
    private int mCurrentPlayerIndex = 0;

    // 播放器是否已准备完成
    private boolean isPreparedPlay = false;
    /**
     * While the user drags, handler message 1 leaves the seek bar alone and onProgressChanged does
     * not forward progress.
     */
    private boolean isSeekBarChanging;// 互斥变量，防止定时器与SeekBar拖动时进度冲突

    private boolean isUseCache = true;// 是否使用缓存
    /**
     * Set by SeekTo and cleared by resetPlayer; the seek-complete callback resumes playback only
     * while it is true, so the seekTo(0) in resetPlayer leaves the player paused.
     */
    private boolean isPlayer = false;
    /**
     * onPrepared starts playback only when this is true; the play, previous and next buttons turn
     * it on.
     */
    private boolean isAutoPlay;

    /**
     * Ticks once a second and posts message 1 to refresh the seek bar and elapsed-time label.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Created only when a duration listener is set; it posts message 2 to report the playback
     * position.
     */
    private Timer timerDuration;
    private TimerTask timerTaskDuration;

    public CustomMediaPlayer() {
        initPlayer();
    }

    public CustomMediaPlayer(Context context) {
        this.mContext = context;
        initPlayer();
    }

    public void setUseCache(boolean isUseCache) {
        this.isUseCache = isUseCache;
    }

    public void setMdeiaPlayerDurationListener(CustomMdeiaPlayerDurationListener mdeiaPlayerDurationListener) {
        this.mdeiaPlayerDurationListener = mdeiaPlayerDurationListener;
    }

    public void setMediaPlayerButtonListener(CustomerMediaPlayerButtonListener mediaPlayerButtonListener) {
        this.mediaPlayerButtonListener = mediaPlayerButtonListener;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * Each call wraps the texture in a new Surface and hands it to the player as its video output.
     */
    public void setSurface(SurfaceTexture surfaceTexture) {
        Surface surface = new Surface(surfaceTexture);
        mPlayer.setSurface(surface);
    }

    public TextView getTxt_name() {
        return txt_name;
    }

    public void setTxt_name(TextView txt_name) {
        this.txt_name = txt_name;
    }

    public List<PlayerModel> getListModel() {
        return listModel;
    }

    public void setListModel(List<PlayerModel> list) {
        this.listModel = list;
    }

    public EPlayerType getcPlayerType() {
        return cPlayerType;
    }

    public void setcPlayerType(EPlayerType cPlayerType) {
        this.cPlayerType = cPlayerType;
    }

    public ImageButton getBtn_prev() {
        return btn_prev;
    }

    public void setBtn_prev(ImageButton btn_prev) {
        this.btn_prev = btn_prev;
        // Registering this object as the click listener matters because onClick tells the buttons
        // apart by reference.
        this.btn_prev.setBackgroundResource(R.drawable.xplayer_btn_prev);
        this.btn_prev.setOnClickListener(this);
    }

    public ImageButton getBtn_play() {
        return btn_play;
    }

    public void setBtn_play(ImageButton btn_play) {
        this.btn_play = btn_play;
        // Starts with the pause drawable; onStart switches it to the play drawable and onPause
        // switches it back.
        this.btn_play.setBackgroundResource(R.drawable.xplayer_btn_pasue);
        this.btn_play.setOnClickListener(this);
    }

    public ImageButton getBtn_next() {
        return btn_next;
    }

    public void setBtn_next(ImageButton btn_next) {
        this.btn_next = btn_next;
        this.btn_next.setBackgroundResource(R.drawable.xplayer_btn_next);
        this.btn_next.setOnClickListener(this);
    }

    public SeekBar getcSeekBar() {
        return cSeekBar;
    }

    public void setcSeekBar(SeekBar cSeekBar) {
        this.cSeekBar = cSeekBar;
        // The seek bar's progress is kept in milliseconds, because onPrepared sets its max to the
        // track duration.
        this.cSeekBar.setOnSeekBarChangeListener(this);
    }

    public TextView getTxt_start_time() {
        return txt_start_time;
    }

    public void setTxt_start_time(TextView txt_start_time) {
        this.txt_start_time = txt_start_time;
    }

    public TextView getTxt_end_time() {
        return txt_end_time;
    }

    public void setTxt_end_time(TextView txt_end_time) {
        this.txt_end_time = txt_end_time;
    }

    public void setPlayerUrl(String url) {
        this.player_url = url;
    }

    public String getPlayerUrl() {
        return player_url;
    }

    /**
     * Runs from both constructors and builds the player, the listener wiring and the audio-focus
     * listener; listModel starts empty and the mode starts as PAUSE.
     */
    private void initPlayer() {
        listModel = new ArrayList<>();
        cPlayerType = EPlayerType.PAUSE;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // After a seek started by SeekTo, playback resumes even if it was paused before
                // the seek.
                if (isPlayer) {
                    onStart();
                }
            }
        });

        // 初始化监听
        if (Build.VERSION.SDK_INT > 7) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // A permanent focus loss pauses a playing track; regaining focus calls start
                    // whether or not the track was playing before.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        // 失去焦点
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.pause();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // 获得焦点
                        if (mPlayer != null) {
                            mPlayer.start();
                        }
                    }
                }
            };
        }
    }

    // 获得焦点
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }

        // 初始化AudioManager
        if (mAudioMgr == null) {
            // Needs mContext, so this path requires the Context constructor.
            mAudioMgr = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioMgr != null) {
            mAudioMgr.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    // 注销焦点
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }
        // 注销音频焦点
        if (mAudioMgr != null) {
            mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioMgr = null;
        }
    }

    /**
     * 播放状态监听
     *
     */
    public void setOnCustomerMediaPlayerListener(CustomerMediaPlayerListener listener) {
        mPlayerListener = listener;
    }

    /**
     * Takes a 1-based position: startPlayer(2) plays listModel.get(1) and shows its name. With an
     * empty list the index is not stored and the current player_url is replayed.
     */
    public void startPlayer(int playerIndex) {
        if (listModel.size() > 0) {
            mCurrentPlayerIndex = playerIndex;
            player_url = listModel.get(mCurrentPlayerIndex - 1).player_url;
            if (txt_name != null) {
                txt_name.setText(listModel.get(mCurrentPlayerIndex - 1).player_name);
            }
        }
        startPlayer();
    }

    public void startPlayer(String url, String name) {
        if (txt_name != null) {
            txt_name.setText(name);
        }
        startPlayer(url);
    }

    public void startPlayer(String url) {
        this.player_url = url;
        startPlayer();
    }

    /**
     * A null player_url throws inside the try and is caught by the generic catch, so nothing is
     * played and no toast is shown.
     */
    public void startPlayer() {
        try {
            if (player_url.equals("")) {
                BaseControl.showToast(mContext, "没有需要播放的资源");
                return;
            }
            // A prepared track is paused and rewound first, while seekTo is still allowed. reset()
            // then returns the player to the idle state, which setDataSource requires; calling
            // it on an already-prepared player would otherwise throw IllegalStateException.
            if (isPreparedPlay) {
                resetPlayer();
            }
            // reset runs on every call, so a player that never finished preparing can also take a
            // new data source.
            mPlayer.reset();
            // 设置需要播放的视频
            String proxyUrl = player_url;
            // 使用缓存或者网络链接
            if (isUseCache) {
                // Only http or https urls are routed through the proxy; local paths and other
                // schemes go to setDataSource unchanged.
                if (player_url.contains("http://") || player_url.contains("https://")) {
                    proxyUrl = MyApplication.getProxy(mContext).getProxyUrl(player_url);
                }
            }
            mPlayer.setDataSource(proxyUrl);

            // Returns at once; onPrepared runs once preparation is done, and only there do the
            // labels, seek bar and auto-play take effect.
            mPlayer.prepareAsync(); // 缓冲的任务交给底层去实现

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    /**
     * Clears isPlayer before seeking so that the seek-complete callback does not restart playback.
     * Message 1 then refreshes the seek bar and start-time label from the player's position.
     */
    public void resetPlayer() {// 回到UI第一帧
        isPreparedPlay = false;
        isPlayer = false;
        this.onPause();
        stopTimer();
        // 跳帧到初始位置
        mPlayer.seekTo(0);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loop advances as if the next button were pressed, Sigle replays the same track, Radom
        // picks a random item, and PAUSE rewinds and stops.
        switch (cPlayerType) {
            case Loop:
                if (btn_next != null) {
                    // Going through performClick reuses onClick's next logic, including the wrap
                    // from the last item to the first; with no next button, nothing follows.
                    btn_next.performClick();
                }
                break;
            case Sigle:
                // Calling start on a completed track plays it again from the beginning.
                onStart();
                break;
            case Radom:
                RandomPlayer();
                break;
            case PAUSE:
                resetPlayer();
                break;
        }

        // 当前的播放状态抛出到外部
        if (mPlayerListener != null) {
            // The listener is told after the mode's branch has run, so a new track may already be
            // preparing.
            mPlayerListener.onPlayerCompletion(mp);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (txt_start_time != null) {
            txt_start_time.setText("00:00");
        }
        if (txt_end_time != null) {
            // CommonUtil.getTime formats the duration in milliseconds for the end-time label.
            txt_end_time.setText(CommonUtil.getTime(mp.getDuration()));
        }
        if (cSeekBar != null) {
            cSeekBar.setMax(mp.getDuration());
        }
        if (isAutoPlay) {
            onStart();
        }

        if (mPlayerListener != null) {
            // Reports the 1-based index of the item just prepared; it stays 0 when playback was
            // started by url.
            mPlayerListener.onPlayingItemListener(mCurrentPlayerIndex);
        }

        // Set last; until then, onClick's first-press check and startPlayer treat the player as
        // unprepared.
        isPreparedPlay = true;
    }

    /**
     * Cancels both timers and their tasks and sets them to null, so the next onStart creates new
     * ones.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timerDuration != null) {
            timerDuration.cancel();
            timerDuration = null;
        }

        if (timerTaskDuration != null) {
            timerTaskDuration.cancel();
            timerTaskDuration = null;
        }
    }

    /**
     * Stops only a prepared player, then releases it and sets it to null; later handler messages
     * and timer ticks check for null and do nothing.
     */
    public void ClearPlayer() {
        if (mPlayer != null) {
            if (isPreparedPlay) {
                mPlayer.stop();
            }

            mPlayer.release();
            mPlayer = null;
        }
        stopTimer();
    }

    // 当前播放时间更新
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Skipped while the user drags the seek bar, so the timer does not pull the
                    // thumb away from the finger.
                    if (!isSeekBarChanging) {
                        if (mPlayer != null) {
                            mCurrentPosition = mPlayer.getCurrentPosition(); // 获取当前播放时间
                            if (cSeekBar != null) {
                                cSeekBar.setProgress(mCurrentPosition);
                            }
                            if (txt_start_time != null) {
                                txt_start_time.setText(CommonUtil.getTime(mCurrentPosition));
                            }
                        }
                    }
                    break;
                case 2:
                    if (mPlayer != null && mdeiaPlayerDurationListener != null) {
                        // Message 2 forwards the raw playback position in milliseconds to the
                        // duration listener.
                        mdeiaPlayerDurationListener.CurrentPlayerDuration(mPlayer.getCurrentPosition());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        if (v == btn_next) {
            isAutoPlay = true;
            if (cPlayerType.equals(EPlayerType.Radom)) {
                RandomPlayer();
            } else {
                if (listModel.size() > 0) {
                    // Wraps around: with 3 items, index 3 becomes 1; otherwise it moves up by one.
                    if (mCurrentPlayerIndex == listModel.size()) {
                        mCurrentPlayerIndex = 1;
                    } else {
                        mCurrentPlayerIndex++;
                    }
                }
                startPlayer(mCurrentPlayerIndex);
            }
        } else if (v == btn_play) {
            // The first press, with no item chosen and nothing prepared, starts item 1 instead of
            // toggling.
            if (mCurrentPlayerIndex == 0 && isPreparedPlay == false) {
                isAutoPlay = true;
                mCurrentPlayerIndex = 1;
                startPlayer(mCurrentPlayerIndex);
                return;
            }
            // Otherwise it toggles: a playing track pauses, and anything else starts.
            if (mPlayer.isPlaying()) {
                onPause();
            } else {
                onStart();
            }
        } else if (v == btn_prev) {
            isAutoPlay = true;
            if (cPlayerType.equals(EPlayerType.Radom)) {
                RandomPlayer();
            } else {
                if (listModel.size() > 0) {
                    // Wraps around: index 1 becomes the last position, so with 3 items it becomes
                    // 3.
                    if (mCurrentPlayerIndex == 1) {
                        mCurrentPlayerIndex = listModel.size();
                    } else {
                        mCurrentPlayerIndex--;
                    }
                }
                startPlayer(mCurrentPlayerIndex);
            }
        }
    }

    public void onPause() {
        if (btn_play != null) {
            btn_play.setBackgroundResource(R.drawable.xplayer_btn_pasue);
        }
        if (mediaPlayerButtonListener != null) {
            mediaPlayerButtonListener.PlayerPauseBtnClick(btn_play);
        }

        // The drawable and listener update run even when nothing is playing; pause is called only
        // while playing.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void onStart() {
        // Calls start before touching the widgets; the timers are created only when null, so
        // repeated calls do not stack them.
        mPlayer.start();

        if (btn_play != null) {
            btn_play.setBackgroundResource(R.drawable.xplayer_btn_play);
        }

        if (mediaPlayerButtonListener != null) {
            mediaPlayerButtonListener.PlayerPlayBtnClick(btn_play);
        }

        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // First tick runs at once, then one tick every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        }

        if (mdeiaPlayerDurationListener != null && timerDuration == null) {
            Log.i(">>>>player>>>", "开启播放器计时器");
            timerDuration = new Timer();
            timerTaskDuration = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            Message message = new Message();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Ticks every millisecond, posting one message per tick while the track plays.
            timerDuration.schedule(timerTaskDuration, 0, 1);
        }
    }

    /**
     * 随机播放方法
     */
    private void RandomPlayer() {
        if (listModel.size() > 0) {
            // nextInt(size) gives 0 to size-1, so adding 1 maps it to a 1-based position; with 3
            // items the result is 1, 2 or 3, and the same track can repeat.
            mCurrentPlayerIndex = new Random().nextInt(listModel.size()) + 1;
            startPlayer(mCurrentPlayerIndex);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (txt_start_time != null) {
            txt_start_time.setText(CommonUtil.getTime(progress));
        }
        // Progress 0 and changes made during a drag are not forwarded; the label is updated in
        // every case.
        if (!isSeekBarChanging && mPlayerListener != null && progress != 0) {
            mPlayerListener.onPlayingProgressChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekBarChanging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeekBarChanging = false;
        // The seek happens only when the drag ends, using the final thumb position in
        // milliseconds.
        SeekTo(seekBar.getProgress());
    }

    public void SeekTo(int time) {
        // Setting isPlayer makes the seek-complete callback call onStart, so seeking also resumes
        // paused playback.
        isPlayer = true;
        mPlayer.seekTo(time);
    }

    public void setVolume(float Volume) {
        mPlayer.setVolume(Volume, Volume);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (cSeekBar != null) {
            // Scales the buffered percentage to the seek bar's range: with max 200000 ms and 50
            // percent, secondary progress becomes 100000.
            int progress = (cSeekBar.getMax() * percent) / 100;
            cSeekBar.setSecondaryProgress(progress);
        }
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Despite its name, it returns the current playback position in milliseconds.
     */
    public int getCurrentDuration() {
        return mPlayer.getCurrentPosition();
    }

    public void setDisplayHolder(SurfaceHolder surfaceHolder) {
        mPlayer.setDisplay(surfaceHolder);
    }

}
