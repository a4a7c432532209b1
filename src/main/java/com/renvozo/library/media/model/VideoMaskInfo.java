/*
 * A Parcelable with no state. Writing stores no bytes, reading consumes none, and CREATOR rebuilds
 * an empty instance from any Parcel position.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mask laid over the edited video. Kept in TimeLineEditInfo's Parcel.
 */
public class VideoMaskInfo implements Parcelable {
    public VideoMaskInfo() {
    }

    protected VideoMaskInfo(Parcel in) {
    }

    /**
     * Because nothing is written, the Parcel constructor must read nothing; a new field needs a
     * matching write here and read there, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoMaskInfo> CREATOR = new Creator<VideoMaskInfo>() {
        @Override
        public VideoMaskInfo createFromParcel(Parcel in) {
            return new VideoMaskInfo(in);
        }

        @Override
        public VideoMaskInfo[] newArray(int size) {
            return new VideoMaskInfo[size];
        }
    };
}
