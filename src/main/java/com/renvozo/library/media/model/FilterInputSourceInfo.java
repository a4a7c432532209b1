/*
 * Value object for one effect input: a source file path, an int index and a flag saying whether
 * the resource is encrypted. It is both Parcelable and Serializable. The parcel form is the
 * string, then the int, then one byte for the flag, and the Parcel constructor reads them back in
 * exactly that order.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FilterInputSourceInfo implements Parcelable, Serializable {

    public static final Creator<FilterInputSourceInfo> CREATOR = new Creator<FilterInputSourceInfo>() {

        @Override
        public FilterInputSourceInfo createFromParcel(Parcel in) {
            return new FilterInputSourceInfo(in);
        }

        @Override
        public FilterInputSourceInfo[] newArray(int size) {
            return new FilterInputSourceInfo[size];
        }
    };
    private String mSource;
    private int mIndex;
    private boolean mEncrypt;

    /**
     * 默认的构造方法，需要结合{@link #setIndex(int)} 和 {@link #setSource(String)}使用
     */
    public FilterInputSourceInfo() {
    }

    /**
     * 构造方法，源文件不是加密文件
     * @param source 源文件的路径
     * @param index 指定输入源的类型
     */
    public FilterInputSourceInfo(String source, int index) {
        // Delegates to the three-argument constructor with encrypt set to false.
        this(source, index, false);
    }

    /**
     * 构造方法
     * @param source 源文件的路径
     * @param index 指定输入源的类型
     * @param encrypt 指定该输入源的资源文件是否为加密资源
     */
    public FilterInputSourceInfo(String source, int index, boolean encrypt) {
        this.mSource = source;
        this.mIndex = index;
        this.mEncrypt = encrypt;
    }

    protected FilterInputSourceInfo(Parcel in) {
        mSource = in.readString();
        mIndex = in.readInt();
        // The flag is stored as a single byte, so 0 becomes false and any other value becomes
        // true.
        mEncrypt = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSource);
        dest.writeInt(mIndex);
        // Writes 1 for true and 0 for false, which matches the read above.
        dest.writeByte((byte) (mEncrypt ? 1 : 0));
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.mEncrypt = encrypt;
    }
}
