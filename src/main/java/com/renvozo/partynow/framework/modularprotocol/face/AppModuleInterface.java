/*
 * Contract of the app module, named ModuleApp by its annotation: it sets up the application, opens
 * a test screen and passes on events, crashes and log text for reporting.
 */
package com.renvozo.partynow.framework.modularprotocol.face;

import android.app.Application;
import android.content.Context;

import unnamed.ModuleInfo;
import unnamed.NameParamsPair;

/**
 * app module
 */
@ModuleInfo(name = "ModuleApp")
public interface AppModuleInterface {

    void initApplication(Application application);

    void gotoTestActivity(Context context);


    void fabricEvent(NameParamsPair pair);

    void fabricCrashReport(Throwable tr);

    void fabricLogReport(String log);

}
