// Stand-in for GeTui's PushService (com.igexin.sdk), not served by a registry: the push service an app
// subclasses; no GeTui connection behind it.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
