/*
 * Contract for sharing to Meipai. sendRequest passes a BaseRequest from an Activity, and
 * handleIntent hands Meipai's answer in an Intent to an IMeipaiAPIEventHandler. The install check
 * and install URL let callers react when the app is absent, and the error callback receives
 * failure messages.
 */
package com.renvozo.meipaimv.sdk.openapi;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.meipaimv.sdk.modelbase.BaseRequest;

/**
 * The share-to-Meipai API (MeipaiApiImpl).
 */
public interface IMeipaiAPI {

    boolean handleIntent(Intent intent, IMeipaiAPIEventHandler eventHandler);

    boolean isMeipaiAppInstalled();

    boolean sendRequest(Activity activity, BaseRequest req);

    String getMeipaiAppInstallUrl();

    void setIErrorCallbackInterface(IErrrorCallback errorCallback);
}
