/*
 * Stand-in for the Weibo SDK's SsoHandler (the SDK is not served by a registry): signs in through
 * the Weibo app's sign-in screen (request code 32973) and reads the token from its answer. Without
 * the Weibo app the listener gets a WeiboException; there is no web sign-in.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        Intent intent = new Intent();
        intent.setClassName(WeiboAppManager.WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
        if (info != null) {
            intent.putExtra("appKey", info.getAppKey());
            intent.putExtra("redirectUri", info.getRedirectUrl());
            intent.putExtra("scope", info.getScope());
            intent.putExtra("packagename", info.getPackageName());
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (ActivityNotFoundException e) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
        }
    }

    /**
     * An answer with access_token signs in; one with "error" fails; a cancelled screen cancels.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            listener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            listener.onComplete(Oauth2AccessToken.parseAccessToken(data.getExtras()));
        }
    }
}
