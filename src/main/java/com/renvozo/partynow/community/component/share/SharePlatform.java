/*
 * Lists the share targets, each carrying a fixed integer platform code that differs from its
 * ordinal position.
 */
package com.renvozo.partynow.community.component.share;

/**
 * 分享平台
 */
public enum SharePlatform {

    Meipai(1),

    Wechat(2),

    /**
     * Moments and WhatsApp each have two entries, link and file, with codes 31/32 and 121/122
     * instead of one single-digit code.
     */
    MomentsLink(31),

    MomentsFile(32),

    QQ(4),

    QQZone(5),

    Weibo(6),

    Instagram(7),

    TextMessage(8),

    Facebook(9),

    Youtube(10),

    Twitter(11),

    WhatsAppFile(121),

    WhatsAppLink(122),

    Email(13),

    ;

    /**
     * Set once by the constructor; the codes are not contiguous, so ordinal() cannot be used in
     * place of it.
     */
    public int platformCode;

    SharePlatform(int platformCode) {
        this.platformCode = platformCode;
    }
}
