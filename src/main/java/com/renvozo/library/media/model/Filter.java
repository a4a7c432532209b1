/*
 * Parcelable value holding a filter type, an intensity and an order, with no accessors declared
 * here. The fields are written and read as int, float, int in that order.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Filter implements Parcelable {

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {

        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
    private int type;
    private float intensity;
    private int order;

    /**
     * Starts with type 0 and intensity -1.0f, while order keeps the Java default of 0.
     */
    public Filter() {
        type = 0;
        intensity = -1.0f;
    }

    protected Filter(Parcel in) {
        type = in.readInt();
        intensity = in.readFloat();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeFloat(intensity);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
