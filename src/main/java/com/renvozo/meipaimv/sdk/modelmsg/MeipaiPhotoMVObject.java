/*
 * Media payload carrying one imagePaths string with type code 2, parceled as a single string; the
 * Parcel constructor and CREATOR rebuild it.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MeipaiPhotoMVObject extends MeipaiBaseObject {

	public String imagePaths;
	
	public MeipaiPhotoMVObject() {}
	
	/**
	 * Must read fields in the same order writeToParcel writes them; here that is just the one
	 * string.
	 */
	public MeipaiPhotoMVObject(Parcel in) {	
		this.imagePaths = in.readString();
	}
	
	@Override
	public int getObjectType() {
		return MeipaiBaseObject.TYPE_PHOTOMV;
	}
	
	/**
	 * Rejects null or empty imagePaths, so "" fails.
	 */
	@Override
    public boolean checkArgs() {
		return !TextUtils.isEmpty(imagePaths);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imagePaths);
	}
	
	public static final Parcelable.Creator<MeipaiPhotoMVObject> CREATOR = new Parcelable.Creator<MeipaiPhotoMVObject>() {

		@Override
		public MeipaiPhotoMVObject createFromParcel(Parcel source) {
			return new MeipaiPhotoMVObject(source);
		}

		@Override
		public MeipaiPhotoMVObject[] newArray(int size) {
			return new MeipaiPhotoMVObject[size];
		}
		
	};
}
