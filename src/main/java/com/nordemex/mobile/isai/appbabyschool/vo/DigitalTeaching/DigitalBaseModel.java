/*
 * Base for the teaching models, holding an id and a name and parceling them. The subclasses shown
 * call super first, so these two strings lead their parcels.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.os.Parcel;
import android.os.Parcelable;

public class DigitalBaseModel implements Parcelable {
    public String item_id;
    public String item_name;

    /**
     * Read order must match writeToParcel: item_id, then item_name.
     */
    protected DigitalBaseModel(Parcel in) {
        item_id = in.readString();
        item_name = in.readString();
    }

    public static final Creator<DigitalBaseModel> CREATOR = new Creator<DigitalBaseModel>() {
        @Override
        public DigitalBaseModel createFromParcel(Parcel in) {
            return new DigitalBaseModel(in);
        }

        @Override
        public DigitalBaseModel[] newArray(int size) {
            return new DigitalBaseModel[size];
        }
    };

    /**
     * Used by subclasses and direct construction; both fields start null.
     */
    public DigitalBaseModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(item_name);
    }
}
