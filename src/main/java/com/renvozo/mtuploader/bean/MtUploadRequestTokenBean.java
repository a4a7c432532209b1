/*
 * Parcelable holder for a single request-server string, carried inside MtUploadBean's parcel. Its
 * only field is written in writeToParcel and read in the Parcel constructor, so any added field
 * must appear in the same order on both sides.
 */
package com.renvozo.mtuploader.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtUploadRequestTokenBean implements Parcelable {
    private String mRequestServer;

    public MtUploadRequestTokenBean() {
    }

    protected MtUploadRequestTokenBean(Parcel in) {
        mRequestServer = in.readString();
    }

    /**
     * Parcel.readParcelable uses this creator to rebuild the bean; MtUploadBean reads it with this
     * class's loader.
     */
    public static final Creator<MtUploadRequestTokenBean> CREATOR = new Creator<MtUploadRequestTokenBean>() {
        @Override
        public MtUploadRequestTokenBean createFromParcel(Parcel in) {
            return new MtUploadRequestTokenBean(in);
        }

        @Override
        public MtUploadRequestTokenBean[] newArray(int size) {
            return new MtUploadRequestTokenBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRequestServer);
    }

    public String getRequestServer() {
        return mRequestServer;
    }

    public void setRequestServer(String mRequestServer) {
        this.mRequestServer = mRequestServer;
    }
}
