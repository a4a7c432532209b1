/*
 * Holds face-lift levels keyed by the ordinal of a renderer face-lift type, and carries them
 * between components as a Parcelable. The sparse array is created lazily by setLevel, so a new
 * instance has null levels, and isEmpty treats null and empty alike. Parceling writes the whole
 * sparse array and reads it back with the face-lift enum's class loader.
 */
package com.renvozo.library.camera.component.ar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;

public final class FaceLiftParams implements Parcelable {

    public static final Creator<FaceLiftParams> CREATOR = new Creator<FaceLiftParams>() {
        @Override
        public FaceLiftParams createFromParcel(Parcel in) {
            return new FaceLiftParams(in);
        }

        @Override
        public FaceLiftParams[] newArray(int size) {
            return new FaceLiftParams[size];
        }
    };
    public SparseArray<Float> levels;

    public FaceLiftParams() {
    }

    protected FaceLiftParams(Parcel in) {
        levels = in.readSparseArray(MakeupRealTimeRenderer.FaceLiftType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseArray(levels);
    }

    public boolean isEmpty() {
        return levels == null || levels.size() == 0;
    }

    public void setLevel(MakeupRealTimeRenderer.FaceLiftType type, float level) {
        if (levels == null) {
            levels = new SparseArray<>(9);
        }
        // Keys are enum ordinals, so reordering the FaceLiftType constants changes which type a
        // stored key refers to; setting the same type twice overwrites the earlier level.
        levels.put(type.ordinal(), level);
    }
}
