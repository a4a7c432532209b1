/*
 * Holds settings for one background audio track (a file path, start and end times, a position, a
 * loop flag and a volume) and carries them between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must stay in lockstep. Both use the order path, startTime,
 * endTime, position, loop, volume, which is not the order the fields are declared in.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BgMusicInfo implements Parcelable {

    public static final Creator<BgMusicInfo> CREATOR = new Creator<BgMusicInfo>() {

        @Override
        public BgMusicInfo createFromParcel(Parcel in) {
            return new BgMusicInfo(in);
        }

        @Override
        public BgMusicInfo[] newArray(int size) {
            return new BgMusicInfo[size];
        }
    };
    private String path;
    private long startTime;
    private boolean loop;
    private long endTime;
    private long position;
    //默认的音量为1
    private float volume;

    /**
     * Defaults position to -1 and volume to 1.0f. The path stays null, the times stay 0 and loop
     * stays false until set.
     */
    public BgMusicInfo() {
        this.position = -1;
        this.volume = 1.0f;

    }

    protected BgMusicInfo(Parcel in) {
        path = in.readString();
        // Only this constructor assigns startTime, and volume is only changed here or in the
        // default constructor. A default-built instance therefore keeps startTime at 0 and volume
        // at 1.0f.
        startTime = in.readLong();
        endTime = in.readLong();
        position = in.readLong();
        // The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        loop = in.readByte() != 0;
        volume = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(position);
        dest.writeByte((byte) (loop ? 1 : 0));
        dest.writeFloat(volume);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public float getVolume() {
        return volume;
    }

}
