/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage (the SDK is not served by a registry): the parts
 * of one post, written into the request WbShareHandler sends to the Weibo app.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
    public VideoSourceObject videoSourceObject;

    public Bundle toBundle(Bundle bundle) {
        if (textObject != null) {
            bundle.putString("_weibo_message_text", textObject.text);
        }
        if (imageObject != null) {
            bundle.putString("_weibo_message_image_path", imageObject.imagePath);
            bundle.putByteArray("_weibo_message_image_data", imageObject.imageData);
        }
        if (mediaObject != null) {
            bundle.putString("_weibo_message_media_id", mediaObject.identify);
            bundle.putString("_weibo_message_media_url", mediaObject.actionUrl);
            bundle.putString("_weibo_message_media_title", mediaObject.title);
            bundle.putString("_weibo_message_media_description", mediaObject.description);
            bundle.putByteArray("_weibo_message_media_thumb", mediaObject.thumbData);
        }
        if (videoSourceObject != null) {
            bundle.putParcelable("_weibo_message_video", videoSourceObject.videoPath);
        }
        return bundle;
    }
}
