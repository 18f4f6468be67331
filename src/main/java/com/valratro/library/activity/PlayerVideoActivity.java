/*
 * A video screen that reads a URL from its launch intent and plays it in a CustomVideoView with
 * auto-play turned on. Both the back button and the view's own back callback go through
 * ClosePlayer. ClosePlayer clears the view, drops the reference and finishes the activity. onStop
 * pauses playback only while that reference is still set.
 */
package com.valratro.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valratro.library.R;
import com.valratro.library.ui.CustomVideoView;
import com.valratro.library.xinterface.CustomerPlayerVideoBtnBackListener;

/**
 * 视频播放界面
 */
public class PlayerVideoActivity extends Activity implements CustomerPlayerVideoBtnBackListener {
    protected String url;

    private CustomVideoView customVideoView;         // 视频播放控件
    private LinearLayout oriLayout;                  // 视频播放位置

    public static void actionStart(Context context, String url) {
        actionStart(context, url, PlayerVideoActivity.class);
    }
    /**
     * Taking the target class lets a subclass start itself with the same "url" extra that onCreate
     * reads.
     */
    public static void actionStart(Context context,String url, Class<?> nextClass) {
        Intent intent = new Intent(context, nextClass);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.playervideo_layout);
        customVideoView = (CustomVideoView) findViewById(R.id.xplayer_videoview);
        oriLayout = (LinearLayout) findViewById(R.id.video_ori_layout);
        // Lets the screen follow the device sensor in any orientation instead of staying locked.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        url = getIntent().getStringExtra("url");
        customVideoView.setmPlayerBackListener(this);
        customVideoView.setSmallVideoViewLayout(oriLayout);
        customVideoView.setAutoPlay(true);
        customVideoView.playerVideo(url);
        // Returning true marks the long press as handled, and the actual behaviour goes through
        // the overridable onVideoLongClick hook.
        customVideoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onVideoLongClick();
                return true;
            }
        });
    }
    // 点击退出图标时，关闭播放
    @Override
    public void onPlayerBack() {
        // 关闭当前播放
        ClosePlayer();
    }

    /**
     * Does not call super; the activity still closes because ClosePlayer calls finish after
     * clearing the video.
     */
    @Override
    public void onBackPressed() {
        ClosePlayer();
    }

    /**
     * Empty by default and called on every long press of the video view.
     */
    public void onVideoLongClick(){

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(customVideoView != null){
            customVideoView.PauseVideo();
        }
    }

    private void ClosePlayer() {
        if (customVideoView != null) {
            customVideoView.ClearVideo();
            // Nulling the reference makes a later onStop skip PauseVideo on a view that has
            // already been cleared.
            customVideoView = null;
        }
        finish();
    }

}
