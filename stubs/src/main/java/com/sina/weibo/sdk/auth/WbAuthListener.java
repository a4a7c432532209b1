/*
 * Stand-in for the Weibo SDK's sign-in listener (the SDK is not served by a registry).
 */
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onCancel();

    void onWeiboException(WeiboException e);
}
