/*
 * Pairs a push channel with a device token as an immutable value. It supplies equality and hashing
 * over both fields, and isDiff decides whether a newly received token should replace the stored
 * one.
 */
package com.renvozo.pushkit.sdk.info;

import android.text.TextUtils;

public class TokenInfo {
    public final PushChannel pushChannel;
    public final String deviceToken;

    public TokenInfo(PushChannel pushChannel, String deviceToken) {
        this.pushChannel = pushChannel;
        this.deviceToken = deviceToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TokenInfo tokenInfo = (TokenInfo) o;

        // Channels are enum constants, so comparing references is sufficient. Tokens are compared
        // by value and may be null on both sides.
        if (pushChannel != tokenInfo.pushChannel) {
            return false;
        }
        if (deviceToken != null) {
            return deviceToken.equals(tokenInfo.deviceToken);
        }
        return tokenInfo.deviceToken == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination, with null fields contributing 0, so the result
        // stays consistent with equals.
        int result = pushChannel != null ? pushChannel.hashCode() : 0;
        result = 31 * result + (deviceToken != null ? deviceToken.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TokenInfo{" +
                "pushChannel=" + pushChannel +
                ", deviceToken='" + deviceToken + '\'' +
                '}';
    }

    /**
     * 新token有效且与旧token不同时返回true
     * @param tOld
     * @param tNew
     * @return
     */
    public static boolean isDiff(TokenInfo tOld, TokenInfo tNew) {
        // The new token must have a valid channel id and a nonempty token. For example, a token
        // with channel APNS or NONE never counts as different.
        boolean isTokenUpdate = false;
        //tNew有效时且与old不一致，才更新
        if (tNew != null
                && tNew.pushChannel != null
                && PushChannel.isValid(tNew.pushChannel.getPushChannelId())
                && !TextUtils.isEmpty(tNew.deviceToken)) {

            isTokenUpdate = true;
        }

        if (isTokenUpdate) {
            // Only the token strings are compared, so a channel change alone does not count. For
            // example, old (XIAO_MI, "a") and new (HUA_WEI, "a") give false, while a null old
            // token gives true.
            isTokenUpdate = (tOld == null
                    || (tNew.deviceToken != null && !tNew.deviceToken.equals(tOld.deviceToken)));
        }
        return isTokenUpdate;
    }
}
