/*
 * Layout and playback options for a playback view: edge offsets, looping, fullscreen, a layer
 * number, an enabled flag and a host ViewGroup. Only left, top, right, looping, fullscreen and
 * layer are parcelled, in that order. The container and the enabled flag stay with the local
 * instance.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

public class PlayViewInfo implements Parcelable {

    public static final Creator<PlayViewInfo> CREATOR = new Creator<PlayViewInfo>() {

        @Override
        public PlayViewInfo createFromParcel(Parcel in) {
            return new PlayViewInfo(in);
        }

        @Override
        public PlayViewInfo[] newArray(int size) {
            return new PlayViewInfo[size];
        }
    };
    private boolean looping;
    private int left;
    private int top;
    private int right;
    private boolean fullscreen;
    private int layer;
    /**
     * The view is left out of writeToParcel, so a copy rebuilt from a parcel has a null container,
     * and the caller must set it again.
     */
    private transient ViewGroup container;
    private boolean enabled;

    /**
     * Defaults are looping on, layer -1 and enabled on. The edges start at 0 and fullscreen starts
     * at false.
     */
    public PlayViewInfo() {
        looping = true;
        layer = -1;
        enabled = true;
    }

    protected PlayViewInfo(Parcel in) {
        // enabled is not in the parcel, so it is reset to true here whatever the sender's value
        // was.
        enabled = true;
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        looping = in.readByte() != 0;
        fullscreen = in.readByte() != 0;
        layer = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeByte((byte) (looping ? 1 : 0));
        dest.writeByte((byte) (fullscreen ? 1 : 0));
        dest.writeInt(layer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public int getLayer() {
        return layer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
