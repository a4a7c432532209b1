/*
 * Installs itself as the default uncaught-exception handler and keeps the one it replaces. On a
 * crash it walks to the root cause and checks whether any of its frames belongs to a class under
 * one of tbsPackagePrefixes. On a match it stores a JSON crash record through WebRuntime's
 * storage, then passes the original exception on to the previous handler.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class TbsCrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mPreviousHandler;
    private final static String[] tbsPackagePrefixes = new String[]{"com.tencent.tbs","com.tencent.smtt"};

    public static void install() {
        // Calling install twice wraps this handler twice, so a matching crash is written twice to
        // the same key.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new TbsCrashHandler(previous));
    }


    public TbsCrashHandler(Thread.UncaughtExceptionHandler previous) {
        mPreviousHandler = previous;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only the innermost cause is scanned; e.g. an exception thrown in app code whose cause
        // came from a prefixed package counts as a match.
        Throwable rootCause = e;
        while (rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }

        StackTraceElement[] stackTrace = rootCause.getStackTrace();

        boolean isTbsCausedException = false;
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            if (className != null || !className.isEmpty()) {
                for (String tbsPackage:tbsPackagePrefixes) {
                    if (className.startsWith(tbsPackage)) {
                        isTbsCausedException = true;
                        break;
                    }
                }
            }
            // Leaves the outer loop at the first matching frame.
            if (isTbsCausedException) {
                break;
            }
        }

        Logger.debug("find error: tbs[%s],error[%s]" , isTbsCausedException,rootCause.toString());
        if (isTbsCausedException) {
            //放入统一存储中
            Context appContext = WebRuntime.getAppContext();
            WebStorage webStorage = WebRuntime.getStorage();
            // Both are null until WebRuntime.init has run, and then nothing is stored.
            if (webStorage != null && appContext != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("TBS_CORE_VERSION",
                            String.valueOf(WebCoreInitializer.getTbsCoreVersion(appContext)));

                    jsonObject.put("TBS_ERROR_MESSAGE", rootCause.toString());


                    jsonObject.put("TBS_SDK_VERSION", WebCoreInitializer.getSdkVersionName(appContext));
                    jsonObject.put("TBS_CORE_OWNER", WebCoreInitializer.getCorePackageName(appContext));

                    // Each record replaces any earlier one under the same key.
                    webStorage.setCrashMessage(jsonObject.toString());
                } catch (Throwable throwable) {
                    //ignore
                }
            }
        }

        // Errors while building the record are swallowed above, so this forwarding still happens,
        // with the original exception rather than the root cause.
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(t, e);
        }
    }
}
