// Stand-in for Meizu's MzPushMessage (com.meizu.cloud.pushsdk.handler), not served by a registry: a
// notification message.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
    private String title;
    private String content;
    private int pushType;
    private String selfDefineContentString;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPushType() {
        return pushType;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }
}
