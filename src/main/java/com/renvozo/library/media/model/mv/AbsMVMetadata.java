/*
 * Base Parcelable for the materials an MV is built from. It writes and reads no data of its own,
 * so a subclass that calls the super methods first puts its own fields at the start of its parcel
 * data.
 */
package com.renvozo.library.media.model.mv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频编辑中使用到的MV素材描述类.
 */
public class AbsMVMetadata implements Parcelable {

    public AbsMVMetadata(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected AbsMVMetadata(Parcel in) {
    }

    public static final Creator<AbsMVMetadata> CREATOR = new Creator<AbsMVMetadata>() {
        @Override
        public AbsMVMetadata createFromParcel(Parcel in) {
            return new AbsMVMetadata(in);
        }

        @Override
        public AbsMVMetadata[] newArray(int size) {
            return new AbsMVMetadata[size];
        }
    };
}
