/*
 * Holds a title string and one media object and moves them into and out of a Bundle. toBundleNew
 * stores the object as raw parcel bytes plus its type code, while toBundle and toObject use a
 * Parcelable entry under the same media key. checkArgs and getType both go through the media
 * object, treating null as invalid.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SdkLogger;

public class MeipaiMessage {

    /** 标题 */
    private String textPlus;

    /** 媒体对象 */
    protected MeipaiBaseObject mediaObject;

    public MeipaiMessage() {}

    /**
     * The bundle must be non-null; when no media object is set, only the title key is written.
     */
    public Bundle toBundleNew(Bundle bundle) {
        bundle.putString("mp_message_text_plus", textPlus);
        if (mediaObject != null) {
        	byte[] byteArray = marshall(mediaObject);
        	bundle.putInt("constatnt_media_type", mediaObject.getObjectType());
        	bundle.putByteArray("mp_message_media", byteArray);
        	
        }

        return bundle;
    }

    /**
     * 将本消息的数据写入Bundle。
     *
     * @param bundle 待写入的Bundle。
     * @return 写入数据后的Bundle。
     */
    @Deprecated
    public Bundle toBundle(Bundle bundle) {
        bundle.putString("mp_message_text_plus", textPlus);
        bundle.putParcelable("mp_message_media", mediaObject);
        

        return bundle;
    }

    /**
     *
     * 将Bundle数据读入本消息。
     *
     * @param bundle 待构造的数据。
     * @return 本消息对象。
     */
    public MeipaiMessage toObject(Bundle bundle) {
    	
        textPlus = bundle.getString("mp_message_text_plus");
        mediaObject = bundle.getParcelable("mp_message_media");

        return this;
    }

    /**
     *
     * 判断一个{@link MeipaiMessage}是否有效。
     *
     * 检查mediaObject是否为空，并调用
     * mediaObject.checkArgs()判断该mediaObject是否有效。
     *
     * @return true为有效，false为无效。
     */
    public boolean checkArgs() {
        if (mediaObject == null) {
        	 SdkLogger
             .log("MomoMessage-checkArgs fail, mediaObject is null");
            return false;
        }

        if (mediaObject != null && !mediaObject.checkArgs()) {
            SdkLogger
            .log("MomoMessage-checkArgs fail, mediaObject is invalid");
            return false;
        }

        return mediaObject.checkArgs();
    }


    /**
     * media object
     */
    public void setMediaObject(MeipaiBaseObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public MeipaiBaseObject getMediaObject() {
        return mediaObject;
    }

	/**
	 * Returns TYPE_INVALID (-1) when no media object is set, otherwise the object's own type, e.g.
	 * 2 for a photo MV object.
	 */
	public int getType() {
		return mediaObject == null ? MeipaiBaseObject.TYPE_INVALID : mediaObject.getObjectType();
	}
	
	/**
	 * Writes the object's fields into a Parcel from Parcel.obtain, rewinds it and returns the raw
	 * bytes. The bytes hold only what writeToParcel wrote, not the class, so decoding needs the
	 * type code stored beside them.
	 */
	public static byte[] marshall(Parcelable parcelable) {
		Parcel parcel = Parcel.obtain();
		parcelable.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return parcel.marshall();
	}
	
}
