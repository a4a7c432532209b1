/*
 * Describes an image material for an MV by its file path, which is written after the base class's
 * empty parcel data.
 */
package com.renvozo.library.media.model.mv;

import android.os.Parcel;

/**
 * 作为图片MV素材，path表示图片路径
 */
public class PictureMetadata extends AbsMVMetadata {

    /**
     * No accessor is declared here, so the path only gets a value when the object is restored from
     * a parcel; writeString and readString carry null as well.
     */
    private String path;

    public PictureMetadata() {
    }

    protected PictureMetadata(Parcel in) {
        super(in);
        path = in.readString();
    }

    public static final Creator<PictureMetadata> CREATOR = new Creator<PictureMetadata>() {
        @Override
        public PictureMetadata createFromParcel(Parcel in) {
            return new PictureMetadata(in);
        }

        @Override
        public PictureMetadata[] newArray(int size) {
            return new PictureMetadata[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
    }

}
