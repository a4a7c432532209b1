/*
 * Holds one filter's settings (ids, the plist file and its folder, strength, a millisecond time
 * range and a layer) and carries them across Android Parcel boundaries. The public constructors
 * fix the ids and plist paths, and the times and layer are set afterwards through setters.
 * writeToParcel and the Parcel constructor must handle the same eight fields in the same order,
 * and timestamps is left out of the parcel.
 */
package com.renvozo.library.editor.filter.unified;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;

import java.util.List;

/**
 * description:统一滤镜信息数据类
 */
public class UnifiedFilterInfo implements Parcelable {

    private String plistDir;

    private String plistFilePath;

    private int filterId;

    private int childId;

    /**
     * Strength is 1 for objects built through the public constructors; a parcelled copy takes
     * whatever value was written.
     */
    private float scale = 1f;
    private long startTime;
    private long endTime;
    private int layer;
    /**
     * This field is transient and writeToParcel never writes it, so a copy rebuilt from a parcel
     * always starts with null here.
     */
    private transient List<Long> timestamps;

    public UnifiedFilterInfo(int filterId, int childId, String plistFilePath, String plistDir) {
        this.filterId = filterId;
        this.childId = childId;
        this.plistFilePath = plistFilePath;
        this.plistDir = plistDir;
    }

    public UnifiedFilterInfo(int filterId, String plistFilePath, String plistDir) {
        // Two-id form, with childId fixed at 0.
        this(filterId, 0, plistFilePath, plistDir);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two strings, two ints, a float,
     * two longs, then an int. Reordering either side shifts every later value.
     */
    protected UnifiedFilterInfo(Parcel in) {
        plistDir = in.readString();
        plistFilePath = in.readString();
        filterId = in.readInt();
        childId = in.readInt();
        scale = in.readFloat();
        startTime = in.readLong();
        endTime = in.readLong();
        layer = in.readInt();
    }

    /**
     * plist所在的文件夹路径
     */
    public String getPlistDir() {
        return plistDir;
    }

    /**
     * plist路径
     */
    public String getPlistFilePath() {
        return plistFilePath;
    }

    /**
     * 滤镜id
     */
    public int getFilterId() {
        return filterId;
    }

    /**
     * 滤镜类型
     */
    public int getChildId() {
        return childId;
    }

    /**
     * 强度
     */
    public float getScale() {
        return scale;
    }

    /**
     * 应用滤镜的起始时间（单位：毫秒）
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 设置应用滤镜的起始时间（单位：毫秒）
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 应用滤镜的结束时间（单位：毫秒）
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * 设置应用滤镜的结束时间（单位：毫秒）
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 滤镜对应的图层
     */
    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * 当前滤镜在视频中的时间点,需要时才会输出，否则为{@code null}
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public List<Long> getTimestamps() {
        // Returns the list as stored, which is null unless setTimestamps was called on this same
        // instance.
        return timestamps;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setTimestamps(List<Long> timestamps) {
        this.timestamps = timestamps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plistDir);
        dest.writeString(plistFilePath);
        dest.writeInt(filterId);
        dest.writeInt(childId);
        dest.writeFloat(scale);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(layer);
    }

    /**
     * Factory the Parcelable framework looks up by the name CREATOR; createFromParcel delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<UnifiedFilterInfo>
            CREATOR = new Creator<UnifiedFilterInfo>() {
        @Override
        public UnifiedFilterInfo createFromParcel(Parcel in) {
            return new UnifiedFilterInfo(in);
        }

        @Override
        public UnifiedFilterInfo[] newArray(int size) {
            return new UnifiedFilterInfo[size];
        }
    };
}
