/*
 * A Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so the object goes through a Parcel as an empty record and takes no bytes in its
 * container's Parcel.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The effect applied over the whole edited video. Kept in TimeLineEditInfo's Parcel.
 */
public class GlobalShaderInfo implements Parcelable {
    public GlobalShaderInfo() {
    }

    protected GlobalShaderInfo(Parcel in) {
    }

    /**
     * Any field added later must be written here and read in the Parcel constructor in the same
     * order, or the reads that follow it in the enclosing Parcel go out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GlobalShaderInfo> CREATOR = new Creator<GlobalShaderInfo>() {
        @Override
        public GlobalShaderInfo createFromParcel(Parcel in) {
            return new GlobalShaderInfo(in);
        }

        @Override
        public GlobalShaderInfo[] newArray(int size) {
            return new GlobalShaderInfo[size];
        }
    };
}
