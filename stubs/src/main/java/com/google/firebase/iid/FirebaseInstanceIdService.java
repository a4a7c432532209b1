// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), not served by a registry
// (the instance-id API is gone from current releases): a service told when the token changes; no
// Firebase cloud behind it, so it is never told.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
