/*
 * Receives the push SDK's intent-service callbacks for channel 1. Payload messages and new client
 * ids are rebroadcast through PushLogger under channel 1; the process id, online state and command
 * results are only logged.
 */
package com.renvozo.library.pushkit.gt;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import unnamed.PushLogger;

/**
 * Receives callbacks for push channel 1, the same id PushChannel1 uses with PushLogger.
 */
public class GTMessageService extends GTIntentService {
    public static final int CHANNEL_ID = 1;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        PushLogger.getLogger().debug("GeTui onReceiveServicePid=" + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset, which is UTF-8 on
        // Android.
        String data = new String(msg.getPayload());
        PushLogger.getLogger().debug("GeTui onReceiveMessageData pkg=" + msg.getPkgName() + " token=" + msg.getClientId() + " msgId=" + msg.getMessageId() + " payloadId=" + msg.getPayloadId() + " payload=" + data);
        // Channel 1; the two flags are passed through to sendMessageBroadcast as given.
        PushLogger.sendMessageBroadcast(context, data, 1, false, true);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        PushLogger.getLogger().debug("GeTui onReceiveClientId token=" + clientId);
        // The client id serves as this channel's push token and is broadcast tagged with channel
        // 1.
        PushLogger.sendTokenBroadcast(context, clientId, 1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean isOnline) {
        PushLogger.getLogger().debug("GeTui online=" + isOnline);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        PushLogger.getLogger().debug("GeTui onReceiveCmd=" + cmdMessage.getAction());
    }
}
