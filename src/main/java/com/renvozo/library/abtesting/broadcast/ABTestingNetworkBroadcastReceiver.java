/*
 * Watches connectivity changes and asks ABTestingManager to request the code when the network
 * becomes connected. A static flag keeps the last seen connection state across receiver instances.
 * Because of it, a request is made only on the first event if the network is already connected, or
 * on a change from disconnected to connected.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.renvozo.library.abtesting.ABTestingManager;

import unnamed.Logger3;
import unnamed.DeviceInfo2;

/**
 * 网络状态广播。网络变为可用时请求code
 */
public class ABTestingNetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * 上次网络状态是否是可用的
     */
    private static Boolean sLastConnected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                final boolean connection = DeviceInfo2.NetworkUtil.isNetworkConnected(context);
                Logger3.debug("ABTestingBroadcast", "onReceive: CONNECTIVITY_ACTION" + " connection:" + connection);
                // This is the first event since the class was loaded, so there is no earlier state
                // to compare with. It records the current state and requests only if the network
                // is connected now.
                if (sLastConnected == null) {
                    sLastConnected = connection;

                    if (connection) {
                        Logger3.debug("ABTestingBroadcast", "requestABTestingCode on network available");
                        ABTestingManager.requestABTestingCode(context);
                    }
                    return;
                }

                // Example: false followed by true makes one request. True followed by true makes
                // none, so repeated broadcasts while online do not repeat it.
                if (connection && !sLastConnected) {
                    Logger3.debug("ABTestingBroadcast", "requestABTestingCode on network available");
                    ABTestingManager.requestABTestingCode(context);
                }
                sLastConnected = connection;
                break;
            default:
        }
    }
}
