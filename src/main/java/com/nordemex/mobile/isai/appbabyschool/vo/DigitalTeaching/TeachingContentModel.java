/*
 * Describes one teaching content item: type, original name, URL, duration text, remark, open,
 * voice and dub flags, and a sequence number. It parcels these after the base fields.
 * getContentUrlTime fills content_time once in the background and reports it through a callback on
 * the caller's thread. Because content_time is parceled, a cached value travels with the object,
 * and that includes the placeholder.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordemex.mobile.isai.appbabyschool.myinterface.CompliateFinishCallBack;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TeachingContentModel extends DigitalBaseModel implements Parcelable {

    /**
     * A pool of five threads shared by every instance of this class and its subclasses; it is
     * separate from the pool in StudentDubDetlModel.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);

    public int row_num;
    public String content_type;
    public String content_ori_name;
    public String content_url;
    public String content_time;
    public String content_remk;
    public boolean is_open;
    public boolean is_voice;
    public boolean is_dub;
    public int data_seq;


    public TeachingContentModel() {
    }

    /**
     * Read order matches writeToParcel: data_seq comes right after content_ori_name, and
     * content_remk comes before content_time.
     */
    protected TeachingContentModel(Parcel in) {
        super(in);
        row_num = in.readInt();
        content_type = in.readString();
        content_ori_name = in.readString();
        data_seq = in.readInt();
        content_url = in.readString();
        content_remk = in.readString();
        content_time = in.readString();
        is_open = in.readByte() != 0;
        is_voice = in.readByte() != 0;
        is_dub = in.readByte() != 0;
    }

    public static final Creator<TeachingContentModel> CREATOR = new Creator<TeachingContentModel>() {
        @Override
        public TeachingContentModel createFromParcel(Parcel in) {
            return new TeachingContentModel(in);
        }

        @Override
        public TeachingContentModel[] newArray(int size) {
            return new TeachingContentModel[size];
        }
    };

    /**
     * A non-null content_time is handed back at once with false. Otherwise "--:--" is stored
     * before the lookup starts, so a repeat call meanwhile gets it with false and queues no second
     * lookup. When the lookup finishes, the result is posted with true.
     */
    public void getContentUrlTime(Context context, final CompliateFinishCallBack<String> callBack) {
        if (this.content_time != null) {
            if (callBack != null) {
                callBack.compliateFinish(false, content_time);
            }
            return;
        }
        this.content_time = "--:--";
        // Created on the calling thread, which needs a Looper; the callback is posted back to that
        // thread.
        final Handler handler = new Handler();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The URL with ?avinfo appended goes to Tool.readParseTime, and its return
                // replaces the placeholder.
                content_time = Tool.readParseTime(content_url + "?avinfo");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.compliateFinish(true, content_time);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(row_num);
        dest.writeString(content_type);
        dest.writeString(content_ori_name);
        dest.writeInt(data_seq);
        dest.writeString(content_url);
        dest.writeString(content_remk);
        dest.writeString(content_time);
        dest.writeByte((byte) (is_open ? 1 : 0));
        dest.writeByte((byte) (is_voice ? 1 : 0));
        dest.writeByte((byte) (is_dub ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
