/*
 * Extends VideoMetadata with one int that travels through a Parcel together with the superclass
 * fields.
 */
package com.renvozo.partynow.videotool.app.videopreview.mveditor;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.library.media.model.mv.VideoMetadata;

public class PNVideoMetadata extends VideoMetadata {

    private int extraValue;

    public int getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(int extraValue) {
        this.extraValue = extraValue;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, so the Parcel constructor must read it after
        // super(in), at the same position.
        dest.writeInt(this.extraValue);
    }

    public PNVideoMetadata(String path) {
        super(path);
    }

    protected PNVideoMetadata(android.os.Parcel in) {
        super(in);
        this.extraValue = in.readInt();
    }

    /**
     * Shadows the superclass CREATOR so that unparceling yields a PNVideoMetadata with the extra
     * int restored.
     */
    public static final Parcelable.Creator<PNVideoMetadata> CREATOR = new Parcelable.Creator<PNVideoMetadata>() {
        public PNVideoMetadata createFromParcel(android.os.Parcel source) {
            return new PNVideoMetadata(source);
        }

        public PNVideoMetadata[] newArray(int size) {
            return new PNVideoMetadata[size];
        }
    };
}
