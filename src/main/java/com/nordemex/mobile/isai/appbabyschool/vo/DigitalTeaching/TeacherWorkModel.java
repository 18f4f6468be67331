/*
 * Holds a score and a recording URL on top of the base id and name, and parcels them after the
 * base fields.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class TeacherWorkModel extends DigitalBaseModel implements Parcelable {

    public float score;
    public String uservoice_url;
    /**
     * Not written to the parcel, so a copy rebuilt from one has date_time null.
     */
    public Date date_time;

    /**
     * The only constructor takes a Parcel; this class declares no no-argument constructor.
     */
    protected TeacherWorkModel(Parcel in) {
        super(in);
        score = in.readFloat();
        uservoice_url = in.readString();
    }

    public static final Creator<TeacherWorkModel> CREATOR = new Creator<TeacherWorkModel>() {
        @Override
        public TeacherWorkModel createFromParcel(Parcel in) {
            return new TeacherWorkModel(in);
        }

        @Override
        public TeacherWorkModel[] newArray(int size) {
            return new TeacherWorkModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(score);
        dest.writeString(uservoice_url);
    }
}
