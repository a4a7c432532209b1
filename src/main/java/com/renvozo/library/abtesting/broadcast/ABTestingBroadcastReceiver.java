/*
 * Takes broadcast requests from outside and hands them to ABTestingManager, chosen by action
 * string. One action asks it to broadcast the current code. The other asks it to request the code
 * again.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.abtesting.ABTestingManager;

import unnamed.Logger3;

/**
 * AB分流的广播，接收主动触发请求 以及请求code
 */
public class ABTestingBroadcastReceiver extends BroadcastReceiver {
    public ABTestingBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on a null context or intent, or on an empty action. A switch on a null
        // String would throw, so this check keeps the switch below from ever seeing one.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        switch (intent.getAction()) {
            case "com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE":
                Logger3.debug("ABTestingBroadcast", "onReceive: ACTION_GET_ABTESTING_CODE");
                //外部请求获取code
                ABTestingManager.broadcastABTestingCode(context);
                break;
            case "com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE":
                Logger3.debug("ABTestingBroadcast", "onReceive: ACTION_REQUEST_ABTESTING_CODE");
                //外部请求重新请求code
                ABTestingManager.requestABTestingCode(context, false, true);
                break;
            default:
                break;
        }
    }
}
