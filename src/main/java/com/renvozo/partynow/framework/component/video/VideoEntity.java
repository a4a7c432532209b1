/*
 * Holds one video's media-store fields and passes them between components as a Parcelable. The
 * Parcel constructor reads the values through the main constructor's argument order, which must
 * match the order writeToParcel writes them, so a field added or moved must change all three
 * together. Only the id, path and duration have getters, plus a formatted duration.
 */
package com.renvozo.partynow.framework.component.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import java.util.Locale;

/**
 * One video row of the media store, as the album lists it.
 */
public class VideoEntity extends BaseBean implements Parcelable {
    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private String thumbPath;
    private long size;
    private long duration;

    public VideoEntity(int id, String title, String album, String artist, String displayName, String mimeType,
            String path, String thumbPath, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.thumbPath = thumbPath;
        this.size = size;
        this.duration = duration;
    }

    /**
     * Java evaluates the arguments left to right, so each read lines up with writeToParcel: one
     * int id, seven strings, then size and duration as longs.
     */
    protected VideoEntity(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readLong(), in.readLong());
    }

    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Minutes and seconds, e.g. 75000 ms gives "01:15".
     */
    public String getDurationText() {
        // Integer division drops the milliseconds, so 75999 ms is still 75 s; minutes are not
        // capped at 59, so 3725000 ms gives "62:05".
        long seconds = duration / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
