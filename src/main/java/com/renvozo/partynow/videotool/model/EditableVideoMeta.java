/*
 * Parcelable record of one clip under edit. It holds the source path, rotation, a clip region
 * Rect, raw start and end points, the length on the timeline, a filter id, the pixel size, an
 * import flag and a rate mode. Most fields are plain get/set pairs, and getDuration derives the
 * raw span. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.renvozo.partynow.videotool.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

public class EditableVideoMeta extends BaseBean implements Parcelable{

    private String videoPath;
    private int rotation;
    private Rect clipRegion;
    private boolean fromImport;

    /**
     * Held apart from the raw points, so it is not tied to getDuration.
     */
    private long timelineDuration;

    private long rawStart;
    private long rawEnd;

    private int filterId;

    private int videoHeight;
    private int videoWidth;

    /**
     * Starts at 1 for objects built with the no-argument constructor; the Parcel constructor
     * overwrites it with the sent value.
     */
    private int mTakeRateMode = 1;

    public EditableVideoMeta() {

    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public Rect getClipRegion() {
        return clipRegion;
    }

    public void setClipRegion(Rect clipRegion) {
        this.clipRegion = clipRegion;
    }

    public long getTimelineDuration() {
        return timelineDuration;
    }

    public void setTimelineDuration(long timelineDuration) {
        this.timelineDuration = timelineDuration;
    }

    public long getRawStart() {
        return rawStart;
    }

    public void setRawStart(long rawStart) {
        this.rawStart = rawStart;
    }

    public long getRawEnd() {
        return rawEnd;
    }

    public void setRawEnd(long rawEnd) {
        this.rawEnd = rawEnd;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * The span between the raw points, so rawStart 1000 and rawEnd 4500 give 3500 in the same
     * unit; it is negative if the end lies before the start, and 0 when neither is set.
     */
    public long getDuration() {
        return (rawEnd - rawStart);
    }

    protected EditableVideoMeta(Parcel in) {
        videoPath = in.readString();
        rotation = in.readInt();
        // writeParcelable writes a null marker for a missing Rect, so a null clipRegion comes back
        // as null.
        clipRegion = in.readParcelable(Rect.class.getClassLoader());
        rawStart = in.readLong();
        rawEnd = in.readLong();
        filterId = in.readInt();
        timelineDuration = in.readLong();
        // Read in exactly the order writeToParcel writes; the boolean travels as a byte, and any
        // non-zero value means true.
        fromImport = in.readByte() != 0;
        videoHeight = in.readInt();
        videoWidth = in.readInt();
        mTakeRateMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be appended here and read at the same position in the Parcel
        // constructor, or every later value shifts.
        dest.writeString(videoPath);
        dest.writeInt(rotation);
        dest.writeParcelable(clipRegion, flags);
        dest.writeLong(rawStart);
        dest.writeLong(rawEnd);
        dest.writeInt(filterId);
        dest.writeLong(timelineDuration);
        dest.writeByte((byte) (fromImport ? 1 : 0));
        dest.writeInt(videoHeight);
        dest.writeInt(videoWidth);
        dest.writeInt(mTakeRateMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EditableVideoMeta> CREATOR = new Creator<EditableVideoMeta>() {
        public EditableVideoMeta createFromParcel(Parcel source) {
            return new EditableVideoMeta(source);
        }

        public EditableVideoMeta[] newArray(int size) {
            return new EditableVideoMeta[size];
        }
    };

    public boolean isFromImport() {
        return fromImport;
    }

    public void setFromImport(boolean fromImport) {
        this.fromImport = fromImport;
    }

    public int getTakeRateMode() {
        return mTakeRateMode;
    }

    public void setTakeRateMode(int mTakeRateMode) {
        this.mTakeRateMode = mTakeRateMode;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }
}
