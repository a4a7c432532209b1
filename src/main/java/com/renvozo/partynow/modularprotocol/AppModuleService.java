/*
 * Implements the app module's AppModuleInterface: opens TestActivity and passes events, exceptions
 * and log messages straight to CrashReporter2.
 */
package com.renvozo.partynow.modularprotocol;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.renvozo.partynow.app.TestActivity;
import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;

import unnamed.CrashReporter2;
import unnamed.NameParamsPair;

/**
 * The app module: its test screen and the crash reporter.
 */
public class AppModuleService implements AppModuleInterface {

    /**
     * The app module starts in AppApplication itself; nothing more to do here.
     */
    @Override
    public void initApplication(Application application) {
    }

    @Override
    public void gotoTestActivity(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        // Starting an activity from a non-Activity context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws; an Activity context starts it in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The pair goes to the reporter unchanged; none of these three methods adds filtering or
     * threading.
     */
    @Override
    public void fabricEvent(NameParamsPair pair) {
        CrashReporter2.logCustomEvent(pair);
    }

    @Override
    public void fabricCrashReport(Throwable tr) {
        CrashReporter2.logException(tr);
    }

    @Override
    public void fabricLogReport(String log) {
        CrashReporter2.logMessage(log);
    }
}
