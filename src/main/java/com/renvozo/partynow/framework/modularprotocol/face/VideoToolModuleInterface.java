/*
 * Contract of the video tool module, named ModuleVideoTool by its annotation: it sets up the
 * application and opens the camera screen, either directly or as an Intent.
 */
package com.renvozo.partynow.framework.modularprotocol.face;

import android.app.Application;
import android.content.Intent;

import unnamed.BaseActivity;
import unnamed.ModuleInfo;

/**
 * video tool module
 */
@ModuleInfo(name = "ModuleVideoTool")
public interface VideoToolModuleInterface {

    void initApplication(Application application);

    void gotoCameraActivity(BaseActivity context);

    Intent getCameraMainActivityIntent(BaseActivity context);

}
