/*
 * Holds one playable entry whose id, name, URL and type can travel through a Parcel. Its duration
 * text is looked up lazily on a shared background pool and returned to the caller's thread through
 * a callback.
 */
package com.valratro.library.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.valratro.library.utils.CommonUtil;
import com.valratro.library.xinterface.CompliateFinishCallBack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicModel implements Parcelable {
    /**
     * One pool of five threads shared by every instance, so at most five duration lookups run at
     * once and the rest wait in the queue.
     */
    private static ExecutorService executorService =  Executors.newFixedThreadPool(5);

    protected MusicModel() {

    }

    /**
     * Must read the fields in the same order writeToParcel writes them; music_time is not
     * parcelled and comes back null.
     */
    protected MusicModel(Parcel in) {
        musicId = in.readString();
        musicName = in.readString();
        musicUrl = in.readString();
        playerType = in.readString();
    }

    public static final Creator<MusicModel> CREATOR = new Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel in) {
            return new MusicModel(in);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicId);
        dest.writeString(musicName);
        dest.writeString(musicUrl);
        dest.writeString(playerType);
    }
    public String musicId;
    public String musicName;
    public String musicUrl;
    public String playerType;
    public String music_time;
    public void getContentUrlTime(Context context, final CompliateFinishCallBack<String> callBack)
    {
        // A cached value, including the placeholder, is returned synchronously and starts no new
        // lookup.
        if(music_time!=null) {
            if (callBack != null) {
                callBack.compliateFinish(music_time);
            }
            return;
        }
        // Setting the placeholder before the lookup starts means a second call during loading gets
        // "--:--" at once and queues no duplicate fetch.
        music_time = "--:--";
        // Binds to the calling thread's Looper, so the method must be called from a thread that
        // has one, such as the main thread; the callback then runs on that thread.
        final Handler handler = new Handler();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                music_time = CommonUtil.readParseTime(musicUrl + "?avinfo");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.compliateFinish(music_time);
                        }
                    }
                });
            }
        });
    }
}
