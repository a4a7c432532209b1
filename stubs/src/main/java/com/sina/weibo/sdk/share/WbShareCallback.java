/*
 * Stand-in for the Weibo SDK's share result callback (the SDK is not served by a registry).
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onShareSuccess();

    void onShareCancel();

    void onShareFail();
}
