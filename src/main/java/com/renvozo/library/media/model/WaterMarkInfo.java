/*
 * Describes a watermark made of text and/or an image path, placed at an x/y offset, active between
 * a start and an end time and bounded by a maximum width and height. The parcel carries text,
 * offsetX, offsetY, imagePath, startTime, endTime, maxWidth and maxHeight in that order. visible
 * and tiled are not parcelled.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WaterMarkInfo implements Parcelable {

    public static final Creator<WaterMarkInfo> CREATOR = new Creator<WaterMarkInfo>() {
        @Override
        public WaterMarkInfo createFromParcel(Parcel in) {
            return new WaterMarkInfo(in);
        }

        @Override
        public WaterMarkInfo[] newArray(int size) {
            return new WaterMarkInfo[size];
        }
    };
    private String text;
    private int offsetX;
    private int offsetY;
    private String imagePath;
    private long startTime;
    private long endTime;
    private boolean visible;
    private float maxWidth;
    private float maxHeight;
    private boolean tiled;

    /**
     * maxWidth and maxHeight start at Float.MAX_VALUE, so with no limit set, any size fits under
     * them. visible starts true and tiled starts false.
     */
    public WaterMarkInfo() {
        visible = true;
        maxWidth = Float.MAX_VALUE;
        maxHeight = Float.MAX_VALUE;
        tiled = false;

    }

    protected WaterMarkInfo(Parcel in) {
        // visible and tiled are not read from the parcel, so each rebuilt copy gets these defaults
        // whatever the source object held.
        visible = true;
        tiled = false;
        text = in.readString();
        offsetX = in.readInt();
        offsetY = in.readInt();
        imagePath = in.readString();
        // Only this constructor assigns startTime and endTime, so a default-constructed instance
        // keeps both at 0.
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // The limits are parcelled, so untouched Float.MAX_VALUE defaults carry over to the copy.
        maxWidth = in.readFloat();
        maxHeight = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
        dest.writeString(imagePath);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeFloat(maxWidth);
        dest.writeFloat(maxHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public boolean isTiled() {
        return tiled;
    }
}
