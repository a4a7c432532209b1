/*
 * Receives MiPush callbacks for channel 2. Pass-through messages and notification clicks are
 * forwarded as message broadcasts, which differ only in the first boolean flag. Notification
 * arrivals and register results are only logged. Every command result triggers a token broadcast
 * with the most recently accepted regId.
 */
package com.renvozo.library.pushkit.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import unnamed.PushLogger;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    /**
     * Matches the literal 2 that PushChannel2 uses for the same channel.
     */
    public static final int CHANNEL_ID = 2;

    /**
     * Set only by a successful "register" command on this instance. Until then it is null.
     */
    private String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        PushLogger.getLogger().info("onReceivePassThroughMessage " + miPushMessage.getContent());
        // Content is forwarded as is, with no null check.
        PushLogger.sendMessageBroadcast(context, miPushMessage.getContent(),
                XiaoMiMessageReceiver.CHANNEL_ID,
                false,
                true);
    }

    /**
     * 用户点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        String content = miPushMessage.getContent();
        PushLogger.getLogger().info("onNotificationMessageClicked " + content);
        // Differs from the pass-through path only in passing true as the first flag.
        PushLogger.sendMessageBroadcast(context, content,
                XiaoMiMessageReceiver.CHANNEL_ID,
                true,
                true);
    }

    /**
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // Only logged. Nothing is broadcast when a notification arrives.
        String content = miPushMessage.getContent();
        PushLogger.getLogger().info("onNotificationMessageArrived " + content);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String token = null;
        // The first command argument is taken as the token. With a null or empty list, it stays
        // null.
        if (null != arguments && arguments.size() > 0) {
            token = arguments.get(0);
        }
        // A failed register, or any other command, leaves mRegId unchanged.
        if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0L) {
            // 只有结果码为 0 时才获取regId
            mRegId = token;
        }

        // Runs for every command result, including failures, and sends whatever mRegId currently
        // holds, possibly null.
        PushLogger.sendTokenBroadcast(context, mRegId, CHANNEL_ID);
        PushLogger.getLogger().info("onCommandResult=" + miPushCommandMessage.getCommand() + " resultCode=" + miPushCommandMessage
                .getResultCode()
                + " token=" + mRegId);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Only logs. The regId is captured in onCommandResult instead.
        PushLogger.getLogger().info("onReceiveRegisterResult-- ResultCode"
                + miPushCommandMessage.getResultCode()
                + " reason " + miPushCommandMessage.getReason());
    }

}
