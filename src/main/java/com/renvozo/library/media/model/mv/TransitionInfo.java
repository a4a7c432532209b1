/*
 * Carries a transition's type, duration and list of effect names through a Parcel. No accessors
 * are declared, so the fields only hold values when the object is rebuilt from a parcel.
 */
package com.renvozo.library.media.model.mv;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 转场描述传递类
 */
public class TransitionInfo implements Parcelable {
    /**
     * 转场时长
     */
    private int duration;
    /**
     * 转场特效ID
     */
    private List<String> effectNames;
    /**
     * 转场类型
     */
    private int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type is written before duration, the reverse of the order the fields are declared in,
        // and the Parcel constructor reads them in this same order.
        dest.writeInt(type);
        dest.writeInt(duration);
        dest.writeStringList(effectNames);
    }

    public TransitionInfo() {
    }

    protected TransitionInfo(Parcel in) {
        type = in.readInt();
        duration = in.readInt();
        // Returns null when a null list was written, and otherwise a new ArrayList.
        effectNames = in.createStringArrayList();
    }

    public static final Creator<TransitionInfo> CREATOR = new Creator<TransitionInfo>() {
        @Override
        public TransitionInfo createFromParcel(Parcel in) {
            return new TransitionInfo(in);
        }

        @Override
        public TransitionInfo[] newArray(int size) {
            return new TransitionInfo[size];
        }
    };
}
