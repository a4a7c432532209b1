/*
 * Defines the permission kinds used by analytics and makes them Parcelable. Each kind has an index
 * that, as declared, equals its ordinal.
 */
package com.renvozo.library.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类名: Permission<br>
 * 功能描述: 权限的类型<br>
 */
public enum Permission implements Parcelable {
    NETWORK(0), LOCATION(1), WIFI(2), APP_LIST(3);

    Permission(int index) {
        this.mIndex = index;
    }

    private int mIndex;

    public int getIndex() {
        return mIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal rather than mIndex, and the two agree only while each index matches
        // its declaration position.
        dest.writeInt(ordinal());
    }

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        public Permission createFromParcel(Parcel source) {
            return Permission.values()[source.readInt()];
        }

        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
