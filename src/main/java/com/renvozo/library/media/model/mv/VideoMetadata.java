/*
 * Describes one video material of an MV: its path, the selected start and duration in the source
 * file, frame size, rotation, an optional crop rectangle, scale factors and alpha. Instances are
 * built from a path or from a parcel and then adjusted through setters. The crop rectangle is
 * copied both when it is set and when it is read, so no caller ever holds the stored Rect.
 * Parceling writes the base class's empty data first and then the fields in one fixed order, which
 * the Parcel constructor follows.
 */
package com.renvozo.library.media.model.mv;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频素材描述类
 */
public class VideoMetadata extends AbsMVMetadata implements Parcelable {
    /**
     * 视频素材路径
     */
    private String path;
    /**
     * 视频素材时长
     */
    private long duration;
    /**
     * 编辑选中的视频在源文件中起始时间，负数表示未设置
     */
    private long startTime = -1;
    /**
     * 视频宽度
     */
    private int width;
    /**
     * 视频高度
     */
    private int height;
    /**
     * 视频源文件角度
     */
    private int rotation;

    /**
     * Both scale factors default to 1.0 and have no setters here, so they only change when read
     * from a parcel.
     */
    private float scaleY = 1.0f;

    private float scaleX = 1.0f;

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    private float alpha = 1.0f;

    public VideoMetadata() {
    }

    /**
     * Reads in the same order as writeToParcel: path, duration, start, width, height, rotation,
     * crop, and then scaleX before scaleY, even though scaleY is declared first.
     */
    protected VideoMetadata(Parcel in) {
        super(in);
        path = in.readString();
        duration = in.readLong();
        startTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
        // readParcelable gives null when no crop rectangle was written.
        cropRect = in.readParcelable(Rect.class.getClassLoader());
        scaleX = in.readFloat();
        scaleY = in.readFloat();
    }

    public static final Creator<VideoMetadata> CREATOR = new Creator<VideoMetadata>() {
        @Override
        public VideoMetadata createFromParcel(Parcel in) {
            return new VideoMetadata(in);
        }

        @Override
        public VideoMetadata[] newArray(int size) {
            return new VideoMetadata[size];
        }
    };

    /**
     * 构造函数
     *
     * @param path 视频文件路径
     */
    public VideoMetadata(String path) {
        // Every field other than the path keeps its default, so the duration is 0, the start is -1
        // (not set) and both scales are 1.0.
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public Rect getCropRect() {
        // Returns a copy, so changing the result does not change the stored crop; null means no
        // crop is set.
        return cropRect == null ? null : new Rect(cropRect);
    }

    /**
     * Copies the values of rect into a new Rect rather than keeping the caller's object; null clears the crop.
     */
    public void setCropRect(Rect rect) {
        cropRect = rect == null ? null : new Rect(rect);
    }

    private Rect cropRect;

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeLong(startTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotation);
        dest.writeParcelable(cropRect, flags);
        dest.writeFloat(scaleX);
        // getScaleY returns the field directly, so this writes the same value that reading the
        // field would.
        dest.writeFloat(getScaleY());
    }
}
