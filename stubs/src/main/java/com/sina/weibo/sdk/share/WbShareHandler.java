/*
 * Stand-in for the Weibo SDK's WbShareHandler (the SDK is not served by a registry): sends a post
 * to the Weibo app's share screen and reads the result code (0 done, 1 cancelled, else failed)
 * from the intent the Weibo app sends back.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean register() {
        appKey = WbSdk.getAuthInfo() != null ? WbSdk.getAuthInfo().getAppKey() : null;
        return appKey != null;
    }

    /**
     * @param clientOnly kept for the callers; the post always goes to the Weibo app
     */
    public void sendMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
        intent.setPackage(WeiboAppManager.WEIBO_PACKAGE);
        intent.putExtras(message.toBundle(new Bundle()));
        intent.putExtra("_weibo_appKey", appKey);
        intent.putExtra("_weibo_appPackage", activity.getPackageName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("WbShareHandler", "Weibo is not installed");
        }
    }

    /**
     * @return whether the intent carried a share result
     */
    public boolean handleIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return false;
        }
        switch (intent.getIntExtra("_weibo_resp_errcode", -1)) {
            case 0:
                callback.onShareSuccess();
                break;
            case 1:
                callback.onShareCancel();
                break;
            default:
                callback.onShareFail();
                break;
        }
        return true;
    }
}
