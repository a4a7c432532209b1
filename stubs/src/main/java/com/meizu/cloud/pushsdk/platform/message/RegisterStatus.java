// Stand-in for Meizu's RegisterStatus (com.meizu.cloud.pushsdk.platform.message), not served by a
// registry: the pushId a registration gives.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
    private String pushId;
    private int expireTime;

    public String getPushId() {
        return pushId;
    }

    public int getExpireTime() {
        return expireTime;
    }
}
