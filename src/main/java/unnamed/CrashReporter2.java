/*
 * Wraps Crashlytics. Initialization registers the Java and NDK crash kits with Fabric and tags
 * reports with the channel and build time. After that, custom events, exceptions and log messages
 * are forwarded.
 */
package unnamed;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import java.util.HashMap;

import io.fabric.sdk.android.Fabric;

/**
 * crash logger
 */
public class CrashReporter2 {
    public static void initCrashlytics(Application app) {

        Fabric.with(app, new Crashlytics(), new CrashlyticsNdk());

        Crashlytics.setString("key_for_crashlytics_channel", AppConfigure.getInstance().getChannel());
        Crashlytics.setString("key_for_crashlytics_app_build_time", AppConfigure.getBuildTime());
    }

    public static void logCustomEvent(NameParamsPair pair) {
        CustomEvent event = new CustomEvent(pair.getName());

        HashMap<String, String> params = pair.getParams();
        // Every parameter becomes a custom attribute of an event named after the pair.
        for (String key : params.keySet()) {
            event.putCustomAttribute(key, params.get(key));
        }

        Answers.getInstance().logCustom(event);
    }

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void logMessage(String message) {
        Crashlytics.log(message);
    }
}
