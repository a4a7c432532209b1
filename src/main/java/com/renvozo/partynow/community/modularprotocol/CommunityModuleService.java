/*
 * Implements the community module's cross-module interface by passing each call to a
 * community-side helper: application setup, opening settings, opening a web page or building its
 * intent, and creating a video share component. It keeps no state of its own, so each call stands
 * alone.
 */
package com.renvozo.partynow.community.modularprotocol;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.renvozo.partynow.community.app.setting.activity.SettingActivity;
import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;
import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoShareBridge;
import com.renvozo.partynow.framework.modularprotocol.face.CommunityModuleInterface;

import unnamed.AppInitializer;
import unnamed.VideoShareComponent;
import unnamed.WebViewLauncher;

public class CommunityModuleService implements CommunityModuleInterface {

    private static final String TAG = "CommunityModuleService";

    @Override
    public void initApplication(Application application){
        AppInitializer.init(application);
    }

    @Override
    public void gotoSettingActivity(Context context){
        SettingActivity.start(context);
    }


    @Override
    public void gotoWebviewActivity(Context context, String titleStr, String url){
        // The argument order flips here: the interface takes the title and then the URL, while the
        // launcher takes the URL and then the title.
        WebViewLauncher.open(context, url, titleStr);
    }


    @Override
    public Intent getWebviewIntentWithParams(Context context, String titleStr, String url){
        return WebViewLauncher.createIntent(context, url, titleStr);
    }


    @Override
    public IVideoShareBridge getVideoShareComponent(FragmentActivity activity, IVideoSaveBridge videoSaveBridge){
        // A new component is built on each call, tied to the given save bridge and activity, and
        // returned through its bridge interface.
        VideoShareComponent component = new VideoShareComponent(videoSaveBridge);
        component.setActivity(activity);
        return component;
    }




}
