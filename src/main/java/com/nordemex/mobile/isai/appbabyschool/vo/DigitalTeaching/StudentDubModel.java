/*
 * Bundles one voice content item with its list of dubbing detail rows so both can cross Android
 * components in a single Parcel.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StudentDubModel implements Parcelable {
    public StudentVoiceModel contentModel;
    public List<StudentDubDetlModel> listDetl;

    public StudentDubModel() {
    }

    /**
     * Reads the item first and then the list, matching writeToParcel. The class loaders let the
     * parcel find the item and row classes when it recreates them.
     */
    protected StudentDubModel(Parcel in) {
        contentModel = in.readParcelable(StudentVoiceModel.class.getClassLoader());
        listDetl = in.readArrayList(StudentDubDetlModel.class.getClassLoader());
    }

    public static final Creator<StudentDubModel> CREATOR = new Creator<StudentDubModel>() {
        @Override
        public StudentDubModel createFromParcel(Parcel in) {
            return new StudentDubModel(in);
        }

        @Override
        public StudentDubModel[] newArray(int size) {
            return new StudentDubModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(contentModel, flags);
        // writeList writes each row with its class name, and a null list is read back as null.
        dest.writeList(listDetl);
    }
}
