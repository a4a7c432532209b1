// Stand-in for GeTui's GTTransmitMessage (com.igexin.sdk.message), not served by a registry: a
// pass-through message.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private String pkgName;
    private String clientId;
    private String messageId;
    private String payloadId;
    private byte[] payload;

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
