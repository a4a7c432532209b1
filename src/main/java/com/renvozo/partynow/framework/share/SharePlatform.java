package com.renvozo.partynow.framework.share;

/**
 * The type Share platform.
 */
public enum SharePlatform {
    Meipai(1),

    /**
     * 微信
     */
    Wechat(2),

    /**
     * 微信朋友圈链接
     */
    MomentsLink(31),

    /**
     * 微信朋友圈共享文件
     */
    MomentsFile(32),

    /**
     * QQ
     */
    QQ(4),

    /**
     * QQ空间
     */
    QQZone(5),

    /**
     * 新浪微博
     */
    Weibo(6);

    /**
     * The codes are not contiguous: the two Moments entries use 31 and 32 and no entry uses 3, so
     * look a platform up by this value, not by ordinal().
     */
    public int platformCode;

    SharePlatform(int platformCode) {
        this.platformCode = platformCode;
    }

}
