/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so the two stay in step.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One character (text or picture) of a text sticker, kept in TextStickerInfo's Parcel.
 */
public class TextStickerItem implements Parcelable {
    public TextStickerItem() {
    }

    protected TextStickerItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // No file descriptors in the contents.
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild items and arrays of them.
     */
    public static final Creator<TextStickerItem> CREATOR = new Creator<TextStickerItem>() {
        @Override
        public TextStickerItem createFromParcel(Parcel in) {
            return new TextStickerItem(in);
        }

        @Override
        public TextStickerItem[] newArray(int size) {
            return new TextStickerItem[size];
        }
    };
}
