/*
 * Bundle of per-effect attributes in which four flags (enabled, reverse, mute, pinned) are
 * nullable Boolean, so that "not set" can be told apart from true or false. Those four travel
 * through writeValue and readValue, which keep null, while the other fields use typed writes. All
 * eleven fields go into and come out of the parcel in one fixed order that both methods must
 * share.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InnerEffectInfo implements Parcelable {

    public static final Creator<InnerEffectInfo> CREATOR = new Creator<InnerEffectInfo>() {

        @Override
        public InnerEffectInfo createFromParcel(Parcel in) {
            return new InnerEffectInfo(in);
        }

        @Override
        public InnerEffectInfo[] newArray(int size) {
            return new InnerEffectInfo[size];
        }
    };

    /**
     * Null means the value was never set.
     */
    private Boolean enabled;
    private Boolean reverse;
    private int level;
    private Boolean mute;
    private String label;
    private boolean locked;
    private float strength;
    private Boolean pinned;
    private float radius;
    private String tag;
    private boolean hidden;

    /**
     * Leaves the four tri-state flags null. Numbers start at 0, strings at null and the primitive
     * booleans at false.
     */
    public InnerEffectInfo() {
        enabled = null;
        reverse = null;
        mute = null;
        pinned = null;
    }

    protected InnerEffectInfo(Parcel in) {
        enabled = null;
        reverse = null;
        mute = null;
        pinned = null;
        // readValue returns null when null was written, so an unset flag stays unset after the
        // round trip.
        enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        reverse = (Boolean) in.readValue(Boolean.class.getClassLoader());
        level = in.readInt();
        mute = (Boolean) in.readValue(Boolean.class.getClassLoader());
        label = in.readString();
        locked = in.readByte() != 0;
        strength = in.readFloat();
        pinned = (Boolean) in.readValue(Boolean.class.getClassLoader());
        radius = in.readFloat();
        tag = in.readString();
        hidden = in.readByte() != 0;
    }

    /**
     * May return null. Unboxing the result directly into a boolean throws NullPointerException
     * when the flag was never set, and the same holds for getReverse, getMute and getPinned.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * The setter takes a primitive, so once a value is stored it can only switch between true and
     * false, never back to null.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = Boolean.valueOf(enabled);
    }

    public Boolean getReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = Boolean.valueOf(reverse);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = Boolean.valueOf(mute);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public Boolean getPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = Boolean.valueOf(pinned);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Boolean with its type or a null marker, and that tag is what lets
        // readValue restore null. Writing these as bytes would lose the unset state.
        dest.writeValue(enabled);
        dest.writeValue(reverse);
        dest.writeInt(level);
        dest.writeValue(mute);
        dest.writeString(label);
        // Primitive booleans go out as a single byte, 1 or 0, matching readByte() != 0 on the way
        // in.
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeFloat(strength);
        dest.writeValue(pinned);
        dest.writeFloat(radius);
        dest.writeString(tag);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }
}
