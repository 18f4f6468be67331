/*
 * Extends a content detail row with a student's dubbing: recording URL, time text, duration, score
 * and result text. It parcels its own fields after the parent's. getUrlTime works out the time
 * text once on a background thread, caches it in dub_time and reports back through a callback on
 * the caller's thread. isPlaying, isNewDub and detlKey live only in memory.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.myinterface.CompliateFinishCallBack;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StudentDubDetlModel extends ContentDetlModel implements Parcelable {

    /**
     * One pool of five threads, shared by every instance of this class, runs the time lookups.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);

    public String voicedetl_id;
    public String user_dub_url;
    public String dub_time;
    public int dub_duration;
    public float voice_score;
    public String voice_result_text;
    public String detlKey;

    public boolean isPlaying;//播放是否开始
    public boolean isNewDub;//是否有新的配音

    /**
     * Starts the URL and key as empty strings. The Parcel constructor does not set detlKey, so a
     * copy rebuilt from a parcel has it null.
     */
    public StudentDubDetlModel() {
        user_dub_url = "";
        detlKey = "";
    }

    /**
     * After the parent's fields, reads in the same order writeToParcel writes.
     */
    protected StudentDubDetlModel(Parcel in) {
        super(in);
        voicedetl_id = in.readString();
        user_dub_url = in.readString();
        dub_time = in.readString();
        dub_duration = in.readInt();
        voice_score = in.readFloat();
        voice_result_text = in.readString();
    }

    public static final Creator<StudentDubDetlModel> CREATOR = new Creator<StudentDubDetlModel>() {
        @Override
        public StudentDubDetlModel createFromParcel(Parcel in) {
            return new StudentDubDetlModel(in);
        }

        @Override
        public StudentDubDetlModel[] newArray(int size) {
            return new StudentDubDetlModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(voicedetl_id);
        dest.writeString(user_dub_url);
        dest.writeString(dub_time);
        dest.writeInt(dub_duration);
        dest.writeFloat(voice_score);
        dest.writeString(voice_result_text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A non-null dub_time is handed back at once with false. Otherwise a placeholder from
     * resources is stored, the lookup runs on the pool and the result is posted with true. Because
     * the placeholder is non-null, a second call before the lookup ends gets the placeholder with
     * false and does not start another lookup.
     */
    public void getUrlTime(Context context, final CompliateFinishCallBack<String> callBack) {
        if (this.dub_time != null) {
            if (callBack != null) {
                callBack.compliateFinish(false, dub_time);
            }
            return;
        }
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one; the callback is delivered there.
        final Handler handler = new Handler();
        this.dub_time = context.getResources().getString(R.string.time_default_value);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The return of Tool.readParseTime for the URL with ?avinfo appended replaces the
                // placeholder. If it returns null, a later call looks the time up again.
                dub_time = Tool.readParseTime(user_dub_url + "?avinfo");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.compliateFinish(true, dub_time);
                        }
                    }
                });
            }
        });
    }
}
