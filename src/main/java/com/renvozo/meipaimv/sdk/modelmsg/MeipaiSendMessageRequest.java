/*
 * Share request carrying a scene code (default 0, video) and a message. toBundle adds the base
 * fields, the message entries and the scene under req_scene. fromBundle rebuilds the base fields
 * and a new message from the same bundle.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Bundle;

import com.renvozo.meipaimv.sdk.modelbase.BaseRequest;

import unnamed.SdkLogger;

/**
 * 美拍分享数据
 */
public class MeipaiSendMessageRequest extends BaseRequest {
	
	
	/** 分享的场景，0是视频，1是图片。 */
    private int scene = MP_SCENE_VIDEO;
    
    /** 具体的数据内容 */
    private MeipaiMessage message;

    /** 分享视频的场景 Constant used with {@link #scene} message field. */
    public static final int MP_SCENE_VIDEO	= 0;

    /** 分享图片的场景 Constant used with {@link #scene} message field. */
    public static final int MP_SCENE_IMAGES  = 1;
    
    public MeipaiSendMessageRequest() {
    }

    public MeipaiSendMessageRequest(Bundle paramBundle) {
        super.fromBundle(paramBundle);
    }

    /**
     * The message must be set first, since it is dereferenced without a null check.
     */
    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        message.toBundleNew(bundle);
        bundle.putInt("req_scene", scene);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        message = new MeipaiMessage().toObject(bundle);
    }

    @Override
    public int getType() {
        return 0;
    }
    
    /**
     * Valid only with a non-null message whose own check passes, which in turn needs a non-null,
     * valid media object.
     */
    @Override
    public boolean checkArgs() {
    	if (message == null) {
    	       SdkLogger
                  .log("MomoSendMessageRequest-checkArgs fail, message is null");
    		return false;
    	}
    	return message.checkArgs();
    }

    /**
     * 获取分享的多媒体数据
     */
	public MeipaiMessage getMessage() {
		return message;
	}

	/**
	 * 设置分享的数据
	 */
	public void setMessage(MeipaiMessage message) {
		this.message = message;
	}

	public int getScene() {
		return scene;
	}

	public void setScene(int scene) {
		this.scene = scene;
	}
}
