/*
 * Service that owns one CustomMediaPlayer, created in onCreate and released in onDestroy. Bound
 * clients reach that player through MyBinder. Started clients send an intent whose "action" extra
 * "play" starts playback from the "palyUrl" extra or, when that is absent or empty, from the
 * "position" extra.
 */
package com.valratro.library.category;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 后台播放服务
 */

public class PlayerService extends Service {

    private CustomMediaPlayer mPlayer;

    public class MyBinder extends Binder {
        public CustomMediaPlayer getPlayer() {
            return mPlayer;
        }
    }

    public PlayerService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each binding gets a new binder, but every binder returns the same player field.
        return new MyBinder();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 服务被系统重启时 intent 可能为空
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getStringExtra("action");
        String palyUrl = intent.getStringExtra("palyUrl");
        // Defaults to 1 when the intent carries no position.
        int position = intent.getIntExtra("position", 1);
        if("play".equals(action)){
            if(palyUrl!=null && !palyUrl.equals("")){
                mPlayer.startPlayer(palyUrl);
            }else{
                mPlayer.startPlayer(position);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new CustomMediaPlayer(this);
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.ClearPlayer();// 释放多媒体资源
        }
        super.onDestroy();
    }
}
