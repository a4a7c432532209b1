/*
 * Keeps a static reference to the running Application and, on API 24 and later, passes the default
 * locale list to LocaleUtils at startup and on every configuration change.
 */
package unnamed;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

public class MainApplication extends Application {

    /**
     * Null until onCreate runs, so early callers get null.
     */
    private static Application instance = null;

    public static Application getInstance(){
        return instance;
    }
    public static Application getAppContext(){
        return getInstance();
    }
    @Override
    public void onCreate() {
        super.onCreate();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            LocaleUtils.setLocaleList(LocaleList.getDefault());
        }

        instance = this;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            LocaleUtils.setLocaleList(LocaleList.getDefault());
        }
    }


}
