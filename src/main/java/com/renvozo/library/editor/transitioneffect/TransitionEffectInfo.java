/*
 * Holds a transition's type, name and duration and can be passed through an Android Parcel. The
 * writer and the Parcel constructor use the same order: int type, string name, int duration.
 * Changing one side without the other misreads every field after the change.
 */
package com.renvozo.library.editor.transitioneffect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description:转场动画
 */
public class TransitionEffectInfo implements Parcelable {

    private int type;
    private String name;
    private int duration;

    /**
     * 转场类型
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 转场名称
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 转场时长
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.duration);
    }

    /**
     * Leaves type and duration at 0 and name null until the setters run.
     */
    public TransitionEffectInfo() {
    }

    protected TransitionEffectInfo(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.duration = in.readInt();
    }

    /**
     * createFromParcel hands the parcel to the protected constructor, and newArray only allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<TransitionEffectInfo> CREATOR = new Parcelable.Creator<TransitionEffectInfo>() {
        @Override
        public TransitionEffectInfo createFromParcel(Parcel source) {
            return new TransitionEffectInfo(source);
        }

        @Override
        public TransitionEffectInfo[] newArray(int size) {
            return new TransitionEffectInfo[size];
        }
    };
}
