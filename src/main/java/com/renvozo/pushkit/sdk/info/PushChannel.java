/*
 * Lists push channels with fixed integer ids and provides lookup and classification helpers.
 * Callers use getPushChannel to map a broadcast id to a constant, and use isManufactor, isMeitu
 * and isValid to classify channels and tokens by comparing ids.
 */
package com.renvozo.pushkit.sdk.info;

public enum PushChannel {
    NONE(0), //无效渠道
    GE_TUI(1),
    XIAO_MI(2),
    APNS(3),
    FCM(4),
    MT_PUSH(5),//美图渠道
    HUA_WEI(6),
    MEI_ZU(7),
    OPPO(8),
    VIVO(9),
    PUSH_10(10);

    int channelId = 0;

    PushChannel(int id){
        this.channelId = id;
    }

    public int getPushChannelId() {
        return this.channelId;
    }

    /**
     * Uses a linear scan over values(), and any unmatched id returns NONE. For example, 42 returns
     * NONE and 6 returns HUA_WEI.
     */
    public static PushChannel getPushChannel(int channelId) {
        PushChannel channel = NONE;
        for (PushChannel item : values()) {
            if (item.channelId == channelId) {
                channel = item;
                break;
            }
        }
        return channel;
    }

    /**
     * Returns true only for XIAO_MI, HUA_WEI, MEI_ZU, OPPO and VIVO, and false for null, GE_TUI,
     * APNS, FCM, MT_PUSH and PUSH_10.
     */
    public static boolean isManufactor(PushChannel channel) {
        boolean isManuChannel = false;
        if (channel != null) {
            int channelId = channel.getPushChannelId();
            if (channelId == XIAO_MI.getPushChannelId()
                    || channelId == HUA_WEI.getPushChannelId()
                    || channelId == MEI_ZU.getPushChannelId()
                    || channelId == OPPO.getPushChannelId()
                    || channelId == VIVO.getPushChannelId()) {
                isManuChannel = true;
            }
        }
        return isManuChannel;
    }

    public static boolean isManufactor(TokenInfo tokenInfo) {
        if (tokenInfo == null || tokenInfo.pushChannel == null) {
            return false;
        }

        return isManufactor(tokenInfo.pushChannel);
    }

    /**
     * Matches only MT_PUSH (id 5), and a null token or channel yields false.
     */
    public static boolean isMeitu(TokenInfo tokenInfo) {
        if (tokenInfo == null || tokenInfo.pushChannel == null) {
            return false;
        }
        return (tokenInfo.pushChannel.getPushChannelId() == MT_PUSH.getPushChannelId());
    }

    /**
     * Accepts ids 1 through 9 except 3. For example, 3, 0 and 10 all give false.
     */
    public static boolean isValid(int channelId) {
        return ( channelId > PushChannel.NONE.getPushChannelId()
                && channelId <= PushChannel.VIVO.getPushChannelId()
                && channelId != PushChannel.APNS.getPushChannelId()); //不支持APNS
    }
}
