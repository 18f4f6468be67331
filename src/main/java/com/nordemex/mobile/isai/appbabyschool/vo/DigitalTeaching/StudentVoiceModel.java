/*
 * Extends a teaching content item with a student's voice submission state: recording id and URL,
 * voice and dub flags, score, read flag, and submit and student counts. It appends these to the
 * parent's parcel data, writing each boolean as a single byte.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentVoiceModel extends TeachingContentModel implements Parcelable {
    public String uservoice_id;
    public String uservoice_url;
    public boolean ishavevoice;
    public boolean ishavedub;
    public float voicescore;
    public boolean isread;
    public int submit_number;
    public int student_number;

    public StudentVoiceModel() {
    }

    /**
     * Reads ishavedub before ishavevoice, the same order writeToParcel uses, although the fields
     * are declared the other way. Both sides must keep this order.
     */
    protected StudentVoiceModel(Parcel in) {
        super(in);
        uservoice_id = in.readString();
        uservoice_url = in.readString();
        ishavedub = in.readByte() != 0;
        ishavevoice = in.readByte() != 0;
        voicescore = in.readFloat();
        isread = in.readByte() != 0;
        submit_number = in.readInt();
        student_number = in.readInt();
    }

    public static final Creator<StudentVoiceModel> CREATOR = new Creator<StudentVoiceModel>() {
        @Override
        public StudentVoiceModel createFromParcel(Parcel in) {
            return new StudentVoiceModel(in);
        }

        @Override
        public StudentVoiceModel[] newArray(int size) {
            return new StudentVoiceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uservoice_id);
        dest.writeString(uservoice_url);
        // Each boolean is written as byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (ishavedub ? 1 : 0));
        dest.writeByte((byte) (ishavevoice ? 1 : 0));
        dest.writeFloat(voicescore);
        dest.writeByte((byte) (isread ? 1 : 0));
        dest.writeInt(submit_number);
        dest.writeInt(student_number);
    }
}
