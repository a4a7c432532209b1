/*
 * Bridges FCM into the app's push broadcasts for channel 4. On creation it fetches the current
 * token and broadcasts it when non-empty. Each received data message has its "message" entry
 * forwarded as a message broadcast. Send errors and sent messages are only logged.
 */
package com.renvozo.library.pushkit.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvozo.library.pushkit.PushChannel4;

import java.util.Map;

import unnamed.PushLogger;
import unnamed.PushManager;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        String token = null;
        // If getToken throws IllegalStateException, token stays null and the isEmpty check below
        // skips the broadcast.
        try {
            PushManager.initContext(getApplicationContext());
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (IllegalStateException e) {
            PushLogger.getLogger().error("fcmMsgService", e);
        }
        PushLogger.getLogger().info(" token = " + token);
        if (!TextUtils.isEmpty(token)) {
            // Sent whether or not PushChannel4.isTurnOn() is true, unlike the refresh path in the
            // instance-ID service.
            PushLogger.sendTokenBroadcast(getApplicationContext(), token, PushChannel4.CHANNEL_ID);
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        PushLogger.getLogger().info(" s = " + s, e);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A raw Map, so the value for "message" needs a String cast. A missing key yields null,
        // which is still forwarded.
        Map map = remoteMessage.getData();
        if (null == map) {
            PushLogger.getLogger().info(" onMessageReceived null  Map = " + map);
            return;
        }
        String result = (String) map.get("message");
        PushLogger.getLogger().info("firebase onMessageReceived result = " + result);
        // Uses the same flag pair (false, true) as XiaoMi pass-through messages. XiaoMi
        // notification clicks pass true as the first flag.
        PushLogger.sendMessageBroadcast(getApplicationContext(), result, PushChannel4.CHANNEL_ID, false, true);
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        PushLogger.getLogger().info("onMsgSent=" + s);
    }
}
