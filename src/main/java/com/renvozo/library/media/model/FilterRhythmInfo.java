/*
 * Records one timed use of an effect: a filter id, a start position, a duration, a percent and a
 * creation timestamp, plus a long pointer value. Only five fields cross the parcel, in the order
 * filterId, startPos, duration, percent, createTime. mPointer is not written, so an instance
 * rebuilt from a parcel has pointer 0 until setPointer is called.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FilterRhythmInfo implements Parcelable, Serializable {

    public static final Creator<FilterRhythmInfo> CREATOR = new Creator<FilterRhythmInfo>() {

        @Override
        public FilterRhythmInfo createFromParcel(Parcel in) {
            return new FilterRhythmInfo(in);
        }

        @Override
        public FilterRhythmInfo[] newArray(int size) {
            return new FilterRhythmInfo[size];
        }
    };
    private long mPointer;
    private float mPercent;
    private long mCreateTime;
    private int mFilterId;
    private long mStartPos;
    private long mDuration;

    /**
     * Stamps the creation time with the wall-clock time in milliseconds at construction and sets
     * percent to -1.0f. No setter exists for the timestamp.
     */
    public FilterRhythmInfo() {
        mPercent = -1.0f;
        mCreateTime = System.currentTimeMillis();
    }

    /**
     * This constructor does not go through the default constructor, so the timestamp comes from
     * the parcel and is not restamped. For example, an object created at time T and parcelled
     * later still reports T.
     */
    protected FilterRhythmInfo(Parcel in) {
        this.mFilterId = in.readInt();
        this.mStartPos = in.readLong();
        this.mDuration = in.readLong();
        this.mPercent = in.readFloat();
        this.mCreateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFilterId);
        dest.writeLong(mStartPos);
        dest.writeLong(mDuration);
        dest.writeFloat(mPercent);
        dest.writeLong(mCreateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getPercent() {
        return mPercent;
    }

    public void setPercent(float percent) {
        this.mPercent = percent;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public void setFilterId(int filterId) {
        this.mFilterId = filterId;
    }

    public long getStartPos() {
        return mStartPos;
    }

    public void setStartPos(long rawStart) {
        this.mStartPos = rawStart;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long rawDuration) {
        this.mDuration = rawDuration;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getPointer() {
        return mPointer;
    }

    public void setPointer(long pointer) {
        this.mPointer = pointer;
    }
}
