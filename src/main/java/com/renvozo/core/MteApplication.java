/*
 * Keeps one process-wide holder for an application Context, created lazily. If init has not set
 * the Context, it is found on first request by reflectively calling a static getApplication on
 * class aqw. Loading the class also loads the mttypes native library, through LibraryLoader when a
 * Context can be found and through System.loadLibrary otherwise.
 */
package com.renvozo.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.renvozo.core.types.NDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.LibraryLoader;

/**
 *
 * 持有应用上下文<br/>
 * 未设置时通过反射获取Application<br/>
 *
 */
@Keep
public class MteApplication {
    private static MteApplication application = null;
    private Context context = null;
    private static Object mSyncLock;
    private static boolean needPrintfError = false;

    /**
     * Synchronized so concurrent first calls create a single holder; the lock object is created
     * here too, so init and getContext depend on this having run.
     */
    private static synchronized MteApplication newInstance() {
        if (null == application) {
            application = new MteApplication();
            mSyncLock = new Object();
        }
        return application;
    }

    /**
     * The unsynchronized null check avoids locking once the holder exists; null is returned only
     * if creation throws.
     */
    public static MteApplication getInstance() {
        try {
            if (null == application) {
                newInstance();
            }
            return application;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * 获取Context, 未设置时通过反射获取
     * 
     */
    public Context getContext() {
        // Reflection failures are swallowed and leave context null, so the lookup is tried again
        // on the next call.
        if (context == null) {
            try {
                Class<?> appContextClass = Class.forName("aqw");
                if (appContextClass != null) {

                    try {
                        Method method = appContextClass.getMethod("getApplication");
                        if (method != null) {
                            try {
                                Application appContext = (Application) method.invoke(null);
                                if (appContext != null) {

                                    synchronized (mSyncLock) {
                                        // Stores the Application's base Context, not the
                                        // Application object itself.
                                        context = appContext.getBaseContext();
                                    }
                                }
                            } catch (IllegalAccessException e) {
                            } catch (InvocationTargetException e) {
                            }
                        }
                    } catch (NoSuchMethodException e) {
                    }
                }
            } catch (ClassNotFoundException e) {
            }

            // needPrintfError stays false until the static initializer finishes, so a failed
            // lookup during class loading is not reported.
            if (context == null && needPrintfError) {
                NDebug.e("ERROR: please setContext for MteApplication.");
            }
        }
        return context;
    }

    public void init(Context context) {
        synchronized (mSyncLock) {
            // Writes to the singleton's field rather than this; the two are the same object when
            // reached through getInstance.
            application.context = context;
        }
    }

    static {
        // Loads through LibraryLoader when a context is available, and falls back to the system loader
        // when it is not.
        if (getInstance().getContext() != null) {
            LibraryLoader.loadLibrary(getInstance().getContext(), "mttypes");
        } else {
            System.loadLibrary("mttypes");
        }

        needPrintfError = true;
    }
}
