/*
 * Describes one effect by its id and shader type, plus an ordered list of input sources, and can
 * be both parcelled and Java-serialized. Callers build it with a constructor or the setters, then
 * append sources through the addFilterInputSource overloads. In the parcel the two ints come
 * first, followed by the list, whose elements are rebuilt through FilterInputSourceInfo.CREATOR.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterInfo implements Parcelable, Serializable {

    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {

        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };

    public static final int FILTER_ID_WITHOUT_EFFECT = -1;
    /**
     * The list is final and created eagerly, so it is never null and writeTypedList always has a
     * list to write. For the same reason the parcel constructor fills it with addAll instead of
     * replacing it.
     */
    private final ArrayList<FilterInputSourceInfo> mFilterInputSourceInfos = new ArrayList<>();
    private int mFilterId;
    private int mShaderType;

    /**
     * 默认的构造方法，需要结合{@link #setFilterId(int)} 和 {@link #setShaderType(int)}使用
     */
    public FilterInfo() {
    }

    /**
     * 构造方法
     * @param filterId 特效的id
     * @param shaderType 特效的类型
     */
    public FilterInfo(int filterId, int shaderType) {
        this.mFilterId = filterId;
        this.mShaderType = shaderType;
    }

    protected FilterInfo(Parcel in) {
        mFilterId = in.readInt();
        mShaderType = in.readInt();
        mFilterInputSourceInfos
                .addAll(in.createTypedArrayList(FilterInputSourceInfo.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFilterId);
        dest.writeInt(mShaderType);
        dest.writeTypedList(mFilterInputSourceInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public void setFilterId(int shaderId) {
        this.mFilterId = shaderId;
    }

    public int getShaderType() {
        return mShaderType;
    }

    public void setShaderType(int shaderType) {
        this.mShaderType = shaderType;
    }

    /**
     * 添加特效输入源
     * @param inputSourceInfo 如材质图等输入源信息
     */
    public void addFilterInputSource(FilterInputSourceInfo inputSourceInfo) {
        // A null argument adds nothing.
        if (inputSourceInfo != null) {
            mFilterInputSourceInfos.add(inputSourceInfo);
        }
    }

    /**
     * 添加特效输入源
     * @param source 如材质图等的文件路径
     * @param index 指定输入源的类型
     * @param encrypt 指定该输入源的资源文件是否为加密资源
     */
    public void addFilterInputSource(String source, int index, boolean encrypt) {
        // Always adds a new entry, even when source is null. Duplicates are kept and entries stay
        // in insertion order.
        mFilterInputSourceInfos.add(new FilterInputSourceInfo(source, index, encrypt));
    }

    /**
     * 添加特效输入源，源文件不是加密文件
     * @param source 源文件的路径
     * @param index 指定输入源的类型
     */
    public void addFilterInputSource(String source, int index) {
        this.addFilterInputSource(source, index, false);
    }

    /**
     * 获取所有输入源的信息
     */
    public List<FilterInputSourceInfo> getFilterInputSource() {
        // Returns the internal list itself, not a copy, so a caller that adds or removes items
        // changes this object's sources and what gets parcelled.
        return mFilterInputSourceInfos;
    }
}
