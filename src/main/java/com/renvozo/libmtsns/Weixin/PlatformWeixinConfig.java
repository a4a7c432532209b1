/*
 * Holds the WeChat platform settings, with setters that enforce minimums for the user interval and
 * the thumbnail size.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

import unnamed.SecretEncoder;

public class PlatformWeixinConfig extends PlatformConfig {

    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    public static final String WEIXIN_SCOPE = "snsapi_userinfo";

    private static final int DEFAULT_THUMBNAILSIZE = 20;
    private static final long DEFAULT_USER_INTERVAL = 10;

    private long UserInterval;
    private int ThumbnailSize = DEFAULT_THUMBNAILSIZE;
    private String AppSecret;

    public long getUserInterval() {
        return UserInterval;
    }

    public void setUserInterval(long userInterval) {
        // The value is clamped to at least 10: setUserInterval(3) stores 10 and
        // setUserInterval(30) stores 30. Before any call the field is 0.
        UserInterval = Math.max(userInterval, DEFAULT_USER_INTERVAL);
    }

    public int getThumbnailSize() {
        return ThumbnailSize;
    }

    public void setThumbnailSize(int thumbnailSize) {
        // The floor equals the default of 20, so a request for 5 becomes 20.
        ThumbnailSize = Math.max(thumbnailSize, DEFAULT_THUMBNAILSIZE);
    }

    public String getAppSecret() {
        // On every read, the stored value is passed through SecretEncoder.encode with flag false.
        return SecretEncoder.encode(AppSecret, false);
    }

    public void setAppSecret(String appSecret) {
        AppSecret = appSecret;
    }
}
