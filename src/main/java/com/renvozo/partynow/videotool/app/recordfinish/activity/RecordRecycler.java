/*
 * A Parcelable holder for a string-to-string map, written to and read back from a Parcel as one
 * serialized HashMap.
 */
package com.renvozo.partynow.videotool.app.recordfinish.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class RecordRecycler implements Parcelable {

    /**
     * Starts empty from the public constructor; the parcel constructor replaces it with what
     * readSerializable returns.
     */
    private HashMap<String, String> data;

    public RecordRecycler() {
        this.data = new HashMap<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a single serializable value, so the parcel constructor reads it back with
        // readSerializable.
        dest.writeSerializable(this.data);
    }

    protected RecordRecycler(Parcel in) {
        this.data = (HashMap<String, String>) in.readSerializable();
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<RecordRecycler> CREATOR = new Parcelable.Creator<RecordRecycler>() {
        @Override
        public RecordRecycler createFromParcel(Parcel source) {
            return new RecordRecycler(source);
        }

        @Override
        public RecordRecycler[] newArray(int size) {
            return new RecordRecycler[size];
        }
    };
}
