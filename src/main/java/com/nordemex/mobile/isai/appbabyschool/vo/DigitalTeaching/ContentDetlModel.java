/*
 * Carries one timed detail row of a content item: start and end times as strings, English and
 * Chinese text, a float duration and a sequence number. It moves between Android components
 * through a Parcel, and the constructor and writeToParcel must keep the same field order.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentDetlModel implements Parcelable {
    public String contentdetl_id;
    public String content_id;
    public String start_time;
    public String end_time;
    public String description_en;
    public String description_ch;
    public float detl_time;
    public int data_seq;

    /**
     * Reads fields in exactly the order writeToParcel writes them, with data_seq before detl_time
     * even though they are declared the other way. Changing the order on one side alone shifts
     * every later value.
     */
    protected ContentDetlModel(Parcel in) {
        contentdetl_id = in.readString();
        content_id = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        description_en = in.readString();
        description_ch = in.readString();
        data_seq = in.readInt();
        detl_time = in.readFloat();
    }

    public static final Creator<ContentDetlModel> CREATOR = new Creator<ContentDetlModel>() {
        @Override
        public ContentDetlModel createFromParcel(Parcel in) {
            return new ContentDetlModel(in);
        }

        @Override
        public ContentDetlModel[] newArray(int size) {
            return new ContentDetlModel[size];
        }
    };

    /**
     * Builds an instance directly, leaving every string null and every number zero.
     */
    public ContentDetlModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentdetl_id);
        dest.writeString(content_id);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(description_en);
        dest.writeString(description_ch);
        dest.writeInt(data_seq);
        dest.writeFloat(detl_time);
    }
}
