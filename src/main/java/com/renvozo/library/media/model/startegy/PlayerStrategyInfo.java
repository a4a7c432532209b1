/*
 * Holds the playback flags (enabled, low latency, muted, looping) and an interval in milliseconds,
 * and lets them be passed between Android components as a Parcelable. The parcel constructor must
 * read fields in the same order that writeToParcel writes them.
 */
package com.renvozo.library.media.model.startegy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频播放控制
 */
public class PlayerStrategyInfo implements Parcelable {
    /**
     * 是否开启播放
     */
    private boolean enabled = true;
    /**
     * 是否开启低延迟模式
     */
    private boolean lowLatency;
    /**
     * 是否静音
     */
    private boolean muted;
    /**
     * 是否循环播放
     */
    private boolean looping;

    /**
     * 时间间隔(ms)
     */
    private long intervalMs = 50;

    /**
     * Leaves the field defaults in place: enabled is true, intervalMs is 50, and the other flags
     * are false.
     */
    public PlayerStrategyInfo() {
    }

    /**
     * Reads four flag bytes and then one long. Any nonzero byte counts as true.
     */
    protected PlayerStrategyInfo(Parcel in) {
        enabled = in.readByte() != 0;
        lowLatency = in.readByte() != 0;
        muted = in.readByte() != 0;
        looping = in.readByte() != 0;
        intervalMs = in.readLong();
    }

    /**
     * The Parcelable framework uses this to rebuild instances. newArray returns an array of the
     * given size filled with nulls.
     */
    public static final Creator<PlayerStrategyInfo> CREATOR = new Creator<PlayerStrategyInfo>() {
        @Override
        public PlayerStrategyInfo createFromParcel(Parcel in) {
            return new PlayerStrategyInfo(in);
        }

        @Override
        public PlayerStrategyInfo[] newArray(int size) {
            return new PlayerStrategyInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean takes one byte, 1 for true and 0 for false. Moving any write here without
        // matching the constructor would shift every later field.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (lowLatency ? 1 : 0));
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeByte((byte) (looping ? 1 : 0));
        dest.writeLong(intervalMs);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLowLatency() {
        return lowLatency;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public long getIntervalMs() {
        return intervalMs;
    }
}
