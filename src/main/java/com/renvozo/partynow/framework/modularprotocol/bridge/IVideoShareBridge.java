/*
 * Contract for a video-sharing component. The host passes in the video's paths, size and duration,
 * gets a view of share channels, forwards activity results, new intents and saved-state bundles to
 * it, and releases it.
 */
package com.renvozo.partynow.framework.modularprotocol.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 视频分享相关
 */
public interface IVideoShareBridge {

    void setVideoInfo(String videoPath, String coverPath, int width, int height, long duration);

    void initialize();

    View getShareChannelView();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWeiboNewIntentResult(Activity activity,Intent intent);

    void saveInstance(Bundle bundle);

    void restoreSaveInstance(Bundle bundle);

    void release();

}
