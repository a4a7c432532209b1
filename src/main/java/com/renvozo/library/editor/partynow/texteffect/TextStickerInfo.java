/*
 * Describes a text sticker shown between a start and end time, with an enabled flag, the raw user
 * text and per-character items, and supports Parcelable so it can be passed between components.
 * The Parcel constructor must mirror writeToParcel field by field. The transient mode is not
 * parcelled, so it comes back as 0.
 */
package com.renvozo.library.editor.partynow.texteffect;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.TextStickerItem;

public class TextStickerInfo implements Parcelable {

    private long startTime;

    private long endTime;

    /**
     * 是否增加闪烁效果
     */
    private boolean enabled = true;

    /**
     * (可选参数)贴纸文本编辑后填入的文字串，端内不做判断，该字段为raw类型，也就是用户的输入内容。
     */
    private String text;


    /**
     * 每个字符（文字或图片）的内容信息。
     */
    private List<TextStickerItem> items = new LinkedList<>();


    /**
     * This field is transient and absent from the parcel, so a parcelled copy always reports mode
     * 0.
     */
    private transient int mode;

    public TextStickerInfo() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getMode() {
        return mode;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.text);
        dest.writeList(this.items);
    }

    protected TextStickerInfo(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.enabled = in.readByte() != 0;
        this.text = in.readString();
        // Replaces the LinkedList from the field initializer with an ArrayList, then readList
        // appends the parcelled items. The TextStickerItem class loader is passed so the item
        // objects can be recreated.
        this.items = new ArrayList<>();
        in.readList(this.items, TextStickerItem.class.getClassLoader());
    }

    /**
     * Framework entry point for rebuilding instances; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<TextStickerInfo> CREATOR = new Parcelable.Creator<TextStickerInfo>() {
        @Override
        public TextStickerInfo createFromParcel(Parcel source) {
            return new TextStickerInfo(source);
        }

        @Override
        public TextStickerInfo[] newArray(int size) {
            return new TextStickerInfo[size];
        }
    };
}
