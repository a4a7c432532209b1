/*
 * Parcelable description of one clip, made either from a camera recording or from an imported
 * video. The two constructors fill different fields. Every field goes through a Parcel in a fixed
 * order, so a list of these can travel in an Intent as VideoPreviewActivity expects. That includes
 * the creation timestamp that serves as the id.
 */
package com.renvozo.partynow.videotool.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

public class RecordEntity extends BaseBean implements Parcelable {
    /**
     * Creation time in milliseconds, returned by getId; it is restored from the Parcel rather than
     * read again from the clock, so an entity keeps its id when passed between components.
     */
    private long mCreateTime;
    private String mVideoPath;
    private int mOrientation;
    private int mRecordOri;
    private int mRecordWidth;
    private int mRecordHeight;
    private RectF mRect;
    private boolean mFromImport;
    private long mStartTime;
    private long mEndTime;
    private int mFilterId; // just for import video
    private int mRateMode;

    /**
     * Only the timestamp is set; every other field stays null, 0 or false.
     */
    public RecordEntity() {
        mCreateTime = System.currentTimeMillis();
    }

    /**
     * A recorded clip has the import flag false and no filter id; its start and end stay 0, so
     * getDuration returns 0 until setStartTime and setEndTime are called.
     */
    public RecordEntity(String videoPath, int orientation, int recordOri,
                        int mRecordWidth, int mRecordHeight, RectF rect, int rateMode) {
        this.mVideoPath = videoPath;
        this.mOrientation = orientation;
        this.mRecordOri = recordOri;
        this.mRect = rect;
        this.mFromImport = false;
        this.mRecordWidth = mRecordWidth;
        this.mRecordHeight = mRecordHeight;
        mCreateTime = System.currentTimeMillis();
        mRateMode = rateMode;
    }

    /**
     * An imported clip has the import flag true, record orientation fixed at 90, and given trim
     * times and filter id; orientation, record size and rate mode stay 0.
     */
    public RecordEntity(String videoPath, long startTime, long endTime, int filterId, RectF rect) {
        this.mFromImport = true;
        this.mVideoPath = videoPath;
        this.mRecordOri = 90;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mFilterId = filterId;
        this.mRect = rect;
        mCreateTime = System.currentTimeMillis();
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String path) {
        this.mVideoPath = path;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getRecordOri() {
        return mRecordOri;
    }

    public RectF getRect() {
        return mRect;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    /**
     * End minus start, so 2000 and 7000 give 5000 in whatever unit the caller used.
     */
    public long getDuration() {
        return mEndTime - mStartTime;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public int getRateMode() {
        return mRateMode;
    }

    public void setRateMode(int rateMode) {
        mRateMode = rateMode;
    }

    public boolean isFromImport() {
        return mFromImport;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    /**
     * Returns the same stored RectF as getRect, which may be null.
     */
    public RectF getVideoRect() {
        return mRect;
    }

    public long getId() {
        return mCreateTime;
    }

    public int getRecordWidth() {
        return mRecordWidth;
    }

    public void setRecordWidth(int recordWidth) {
        this.mRecordWidth = recordWidth;
    }

    public int getRecordHeight() {
        return mRecordHeight;
    }

    public void setRecordHeight(int recordHeight) {
        this.mRecordHeight = recordHeight;
    }

    /**
     * Reads in the order writeToParcel writes; mCreateTime sits between the filter id and the
     * record width.
     */
    protected RecordEntity(android.os.Parcel in) {
        this.mVideoPath = in.readString();
        this.mOrientation = in.readInt();
        this.mRecordOri = in.readInt();
        this.mRect = in.readParcelable(RectF.class.getClassLoader());
        this.mFromImport = in.readByte() != 0;
        this.mStartTime = in.readLong();
        this.mEndTime = in.readLong();
        this.mFilterId = in.readInt();
        this.mCreateTime = in.readLong();
        this.mRecordWidth = in.readInt();
        this.mRecordHeight = in.readInt();
        mRateMode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; a new field goes at the
        // end of both.
        dest.writeString(this.mVideoPath);
        dest.writeInt(this.mOrientation);
        dest.writeInt(this.mRecordOri);
        dest.writeParcelable(this.mRect, flags);
        dest.writeByte(this.mFromImport ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mEndTime);
        dest.writeInt(this.mFilterId);
        dest.writeLong(this.mCreateTime);
        dest.writeInt(this.mRecordWidth);
        dest.writeInt(this.mRecordHeight);
        dest.writeInt(mRateMode);
    }

    public static final Creator<RecordEntity> CREATOR = new Creator<RecordEntity>() {
        public RecordEntity createFromParcel(android.os.Parcel source) {
            return new RecordEntity(source);
        }

        public RecordEntity[] newArray(int size) {
            return new RecordEntity[size];
        }
    };
}
