/*
 * Contract of the community module, named ModuleCommunity by its annotation: it sets up the
 * application, opens settings, and shows web pages either directly or as an Intent the caller
 * launches.
 */
package com.renvozo.partynow.framework.modularprotocol.face;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;
import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoShareBridge;

import unnamed.ModuleInfo;

/**
 * community module
 */
@ModuleInfo(name = "ModuleCommunity")
public interface CommunityModuleInterface {

    void initApplication(Application application);

    void gotoSettingActivity(Context context);

    Intent getWebviewIntentWithParams(Context context, String title, String url);

    /**
     * Returns a share component bound to the activity and linked to the given IVideoSaveBridge.
     */
    IVideoShareBridge getVideoShareComponent(FragmentActivity context, IVideoSaveBridge bridge);

    void gotoWebviewActivity(Context context, String title, String url);


}
