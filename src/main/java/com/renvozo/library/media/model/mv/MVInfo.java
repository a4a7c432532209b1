/*
 * Adds no state of its own to BaseMVInfo, so its parcel layout is the same as the base layout. Its
 * own CREATOR lets a parcel written from an MVInfo be rebuilt as an MVInfo and not as the base
 * class.
 */
package com.renvozo.library.media.model.mv;

import android.os.Parcel;

public class MVInfo extends BaseMVInfo {

    public MVInfo() {
    }

    protected MVInfo(Parcel in) {
        super(in);
    }

    public static final Creator<MVInfo> CREATOR = new Creator<MVInfo>() {
        @Override
        public MVInfo createFromParcel(Parcel in) {
            return new MVInfo(in);
        }

        @Override
        public MVInfo[] newArray(int size) {
            return new MVInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
