/*
 * Defines the analytics event categories and makes them Parcelable. Each category carries a
 * numeric string code, which toString returns.
 */
package com.renvozo.library.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类名: EventType<br>
 * 功能描述: 事件的类型<br>
 */
public enum EventType implements Parcelable {
    ACTION("1"),
    DEBUG("2"),
    AUTO("3"),
    IMAGE("4");

    EventType(String value) {
        this.value = value;
    }

    private String value;

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is written, not the string code, so CREATOR relies on the same constant
        // order on both sides, and an out-of-range int makes values()[...] throw
        // ArrayIndexOutOfBoundsException.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<EventType> CREATOR = new Creator<EventType>() {
        public EventType createFromParcel(Parcel source) {
            return EventType.values()[source.readInt()];
        }

        public EventType[] newArray(int size) {
            return new EventType[size];
        }
    };
}
