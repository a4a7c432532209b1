/*
 * A Parcelable carrier of one video path. writeToParcel writes only videoPath and the Parcel
 * constructor reads only it back. checkArgs turns the object down when that path is missing.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A video file for Meipai (TYPE_VIDEO), as MeipaiPhotoMVObject is a photo MV.
 */
public class MeipaiVideoObject extends MeipaiBaseObject {

	public String videoPath;

	public MeipaiVideoObject() {}

	public MeipaiVideoObject(Parcel in) {
		// This read must match the single writeString in writeToParcel; any field added later
		// needs the same position on both sides.
		this.videoPath = in.readString();
	}

	@Override
	public int getObjectType() {
		return MeipaiBaseObject.TYPE_VIDEO;
	}

	@Override
	public boolean checkArgs() {
		// TextUtils.isEmpty is true for both null and "", so either fails. Whether a file exists
		// at the path is not checked.
		return !TextUtils.isEmpty(videoPath);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoPath);
	}

	public static final Parcelable.Creator<MeipaiVideoObject> CREATOR = new Parcelable.Creator<MeipaiVideoObject>() {

		@Override
		public MeipaiVideoObject createFromParcel(Parcel source) {
			return new MeipaiVideoObject(source);
		}

		@Override
		public MeipaiVideoObject[] newArray(int size) {
			return new MeipaiVideoObject[size];
		}

	};
}
