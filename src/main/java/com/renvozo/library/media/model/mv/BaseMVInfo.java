/*
 * Describes an MV as a version, a type and an ordered list of material descriptions, and carries
 * them through a Parcel. Materials are added with addMetadata and read through the live list.
 * Version and type have no setters here and only get values when the object is restored from a
 * parcel.
 */
package com.renvozo.library.media.model.mv;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑中MV的描述。 该类为MVInfo的基类
 */
public class BaseMVInfo implements Parcelable {
    private int version;
    private int type;
    /**
     * The list is final and created empty, so the Parcel constructor fills this same list and does
     * not replace it.
     */
    private final List<AbsMVMetadata> metadataList = new ArrayList<>();

    public BaseMVInfo() {
    }

    protected BaseMVInfo(Parcel in) {
        this.version = in.readInt();
        this.type = in.readInt();
        // readList rebuilds each element with the CREATOR of the class that writeList recorded, so
        // a VideoMetadata or PictureMetadata comes back as its own type.
        in.readList(metadataList, AbsMVMetadata.class.getClassLoader());
    }

    @Deprecated
    public int getVersion() {
        return version;
    }

    @Deprecated
    public int getType() {
        return type;
    }

     /**
     * 为MV添加素材。MV中可以有多个AbsMVMetadata
     * @param metadata 素材描述信息
     */
    public void addMetadata(AbsMVMetadata metadata) {
        // A null argument is ignored, so this method never adds null to the list.
        if (metadata != null) {
            metadataList.add(metadata);
        }
    }

     /**
     * 获取素材描述信息列表
     *
     * @return AbsMVMetadata的列表
     */
    public List<AbsMVMetadata> getMetadataList() {
        return metadataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(type);
        dest.writeList(metadataList);
    }

    public static final Creator<BaseMVInfo> CREATOR = new Creator<BaseMVInfo>() {
        @Override
        public BaseMVInfo createFromParcel(Parcel in) {
            return new BaseMVInfo(in);
        }

        @Override
        public BaseMVInfo[] newArray(int size) {
            return new BaseMVInfo[size];
        }
    };

}
