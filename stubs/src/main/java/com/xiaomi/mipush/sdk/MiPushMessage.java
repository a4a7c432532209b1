// Stand-in for Xiaomi's MiPushMessage (com.xiaomi.mipush.sdk), not served by a registry: a message's
// content.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
