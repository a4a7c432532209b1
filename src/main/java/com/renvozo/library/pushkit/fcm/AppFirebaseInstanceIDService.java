/*
 * Receives FCM token refreshes. Each new token is persisted to the shared preferences that
 * PushChannel4 reads, and broadcast at once only while that channel is turned on.
 */
package com.renvozo.library.pushkit.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renvozo.library.pushkit.PushChannel4;

import unnamed.PrefsHelper;
import unnamed.PushLogger;
import unnamed.PushManager;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onCreate() {
        super.onCreate();
        // PushManager gets the context on service creation, since this service can start without
        // the app's usual startup.
        PushManager.initContext(getApplicationContext());
        PushLogger.getLogger().info("AppFirebaseInstanceIDService onCreate");
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        PushLogger.getLogger().info("onTokenRefresh token = " + token);
        // Stored even while the channel is off, so a later PushChannel4.turnOnPush can pick it up
        // and broadcast it.
        PrefsHelper.putString(getApplicationContext(),
                PushChannel4.SP_NAME,
                PushChannel4.KEY_TOKEN,
                token);
        if (PushChannel4.isTurnOn()) {
            PushLogger.sendTokenBroadcast(getApplicationContext(), token, PushChannel4.CHANNEL_ID);
        }
    }

}
