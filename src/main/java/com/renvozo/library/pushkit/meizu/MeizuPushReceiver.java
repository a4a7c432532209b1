/*
 * Receives Meizu push SDK callbacks and forwards what matters through PushLogger broadcasts tagged
 * with channel 7. Three things are forwarded: the push id from a registration result, pass-through
 * payloads, and the custom content of clicked notifications. The other callbacks only log, and the
 * two subscription status callbacks do nothing. The notification builder hook sets the status bar
 * icon from a static field looked up by reflection.
 */
package com.renvozo.library.pushkit.meizu;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.lang.reflect.Field;

import unnamed.PushLogger;

public class MeizuPushReceiver extends MzPushMessageReceiver {
    /**
     * Matches the literal 7 that is passed to PushLogger throughout this class and PushChannel7.
     */
    public static final int CHANNEL_ID = 7;

    @Override
    public void onRegister(Context context, String pushId) {
        // Only logs here. The token broadcast for this channel is sent from onRegisterStatus.
        PushLogger.getLogger().info("MeiZu onRegister pushId=" + pushId);
    }

    /**
     * 透传消息的处理
     */
    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        PushLogger.getLogger().info("MeiZu PassThrough payload " + message);

        // Pass-through messages pass false as the first flag, while clicks pass true. Apart from
        // the payload source, this is the only difference between the two forwarding paths.
        PushLogger.sendMessageBroadcast(context, message, 7, false, true);
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
        PushLogger.getLogger().info("MeiZu onUnregister " + success);
    }

    /**
     * 通知栏消息点击的处理
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        PushLogger.getLogger().info("MeiZu onNotificationClicked title=" + mzPushMessage.getTitle() + " content=" +
                mzPushMessage.getContent() + " type=" + mzPushMessage.getPushType());

        // Forwards only the self-defined content string, not the title or content logged above.
        PushLogger.sendMessageBroadcast(context, mzPushMessage.getSelfDefineContentString(), 7, true, true);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        // Arrival is only logged. Nothing is forwarded unless the notification is clicked.
        PushLogger.getLogger().info("MeiZu onNotificationArrived title=" + mzPushMessage.getTitle() + " content=" + mzPushMessage
                .getContent() + " type=" + mzPushMessage.getPushType());
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        PushLogger.getLogger().info("MeiZuPush onPushStatus"
                + "  message " + pushSwitchStatus.message
                + "  code " + pushSwitchStatus.getCode());
    }

    /**
     * 注册结果，返回pushId
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        final String pushId = registerStatus.getPushId();
        PushLogger.getLogger().info("MeiZuPush onRegisterStatus" +
                " message " + registerStatus.message +
                " code " + registerStatus.code +
                " token " + pushId +
                " expireTime " + registerStatus.getExpireTime());

        // Broadcasts the id as getPushId returned it, without checking the status code first.
        PushLogger.sendTokenBroadcast(context, pushId, 7);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    /**
     * 设置通知栏小图标
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // If the reflection lookup fails, 0 is set as the icon.
        pushNotificationBuilder.setmStatusbarIcon(getSmallIcon());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

        PushLogger.getLogger().info("MeiZuPush onUnregisterStatus : " + unRegisterStatus.code);
    }

    /**
     * 通过反射读取MeituPush.smallIcon，失败时返回0
     */
    public static int getSmallIcon() {
        // Starts at 0, so any failure below leaves 0 as the result. Failures include a missing
        // class or public field, a null value that fails unboxing, or a value that is not an
        // Integer. Every one of these exceptions is caught.
        int smallIcon = 0;
        try {
            Class<?> c = Class.forName("com.renvozo.pushkit.sdk.MeituPush");
            Field f = c.getField("smallIcon");
            // Passing null to get works only for a static field. An instance field would throw and
            // fall through to the catch.
            smallIcon = (Integer) f.get(null);
        } catch (Exception e) {
            PushLogger.getLogger().error(e);
        }

        return smallIcon;
    }
}
