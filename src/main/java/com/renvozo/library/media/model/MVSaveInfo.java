/*
 * Output settings for saving a video: width, height, bitrate, frame rate and an auto-rotate flag,
 * passed around as a Parcelable. The parcel order is height, bitrate, width, autoRotate, fps. The
 * Parcel constructor must read in that same order, or the values shift into the wrong fields.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.EditorLog;

public class MVSaveInfo implements Parcelable {

    public static final Creator<MVSaveInfo> CREATOR = new Creator<MVSaveInfo>() {

        @Override
        public MVSaveInfo createFromParcel(Parcel in) {
            return new MVSaveInfo(in);
        }

        @Override
        public MVSaveInfo[] newArray(int size) {
            return new MVSaveInfo[size];
        }
    };
    private boolean autoRotate;
    private int height;
    private int bitrate;
    private int width;
    private int fps;

    /**
     * Defaults autoRotate to true and fps to 30. Width, height and bitrate stay 0 until set.
     */
    public MVSaveInfo() {
        autoRotate = true;
        fps = 30;
    }

    protected MVSaveInfo(Parcel in) {
        height = in.readInt();
        bitrate = in.readInt();
        width = in.readInt();
        autoRotate = in.readByte() != 0;
        fps = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(height);
        dest.writeInt(bitrate);
        dest.writeInt(width);
        dest.writeByte((byte) (autoRotate ? 1 : 0));
        dest.writeInt(fps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setFps(int fps) {
        // Each change to the frame rate is passed to EditorLog.logInfo with the new value before
        // it is stored.
        EditorLog.logInfo("MVSaveInfo", "setFPS:" + fps);
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }
}
