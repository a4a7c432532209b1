// Stand-in for Meizu's BasicPushStatus (com.meizu.cloud.pushsdk.platform.message), not served by a
// registry: the code and message every status carries.
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    public String code;
    public String message;

    public String getCode() {
        return code;
    }
}
