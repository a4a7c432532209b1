/*
 * Chooses between the system WebView and the TBS (X5) core. initialize hooks up TBS logging and
 * the TBS listener. It then fetches a fresh server policy if the stored one has expired, or
 * applies the stored core choice if not. The policy stores the core type, a version regex, a
 * report ratio and a time to live in WebStorage. On the TBS path, the core-init callback forces
 * the system WebView when the installed core version equals a recorded crashed version or matches
 * the server regex. A pending crash message is reported on the worker thread.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.webcore.MTWebConst;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.utils.TbsLogClient;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebCoreInitializer {
  private static volatile boolean forced = false;

    /**
     * Last type passed to applyWebType; starts as TBS.
     */
    private static MTWebConst.WebType webType = MTWebConst.WebType.TBS;

  /**
   * Receives pending TBS crash messages; while it is null, the message stays stored.
   */
  protected static KeyValueReporter crashReporter = null;

    static void reportCrash() {
        reportPendingCrash();
    }

    public static void initialize(final Context context, final WebInitCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        WebRuntime.init(applicationContext);
        TbsCrashHandler.install();
        // 设置TBS日志打印地址
        QbSdk.setTbsLogClient(new TbsLogForwarder(applicationContext));
        //设置 TBS 的监听
        QbSdk.setTbsListener(new TbsStateListener(callback));

        WebStorage storage = WebRuntime.getStorage();
        // A policy whose expiry time has passed is fetched again; otherwise the stored core choice
        // is applied with no network call.
        if (storage.getExpireTime() < System.currentTimeMillis()) {
            runInMainThread(applicationContext, callback);
        } else {
            initWithCachedPolicy(applicationContext, callback);
        }
    }

    private static void initWithCachedPolicy(Context context, WebInitCallback callback) {
        String core = WebRuntime.getStorage().getCore();
        MTWebConst.WebType type = MTWebConst.WebType.TBS;
        try {
            // The stored name is upper-cased before valueOf, so "system" gives SYSTEM. A null or
            // unknown name throws and is logged, and TBS is kept.
            type = MTWebConst.WebType.valueOf(core.toUpperCase());
        } catch (Throwable e) {
            Logger.logException(e);
        }
        applyWebType(context, type, callback);
    }

  public static void forceWebType(Context context, MTWebConst.WebType type) {
    forced = true;

    Logger.info("Force %s view.", type.name());

    // No callback is passed, so forcing a type here reports nothing through onInitFinished.
    applyWebType(context, type, null);
  }

  protected static void applyWebType(final Context context, MTWebConst.WebType type, final WebInitCallback callback) {
    WebCoreInitializer.webType = type;

    // SYSTEM reports onInitFinished(false) at once, since no X5 load happens. TBS defers the
    // result to onViewInitFinished. Other types only update webType.
    if (webType == MTWebConst.WebType.SYSTEM) {
      QbSdk.forceSysWebView();
      if (callback != null) {
        callback.onInitFinished(false);
      }
    } else if (webType == MTWebConst.WebType.TBS) {
      QbSdk.unForceSysWebView();
      initX5(context, callback);
    }
  }

  private static void initX5(final Context context, final WebInitCallback callback) {
    QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
      @Override
      public void onCoreInitFinished() {
        String corePackageName = getCorePackageName(context);
        Logger.debug(corePackageName == null ? "" : corePackageName);

        WebStorage storage = WebRuntime.getStorage();
        int crashedVersion = storage.getCoreVersion();
        Logger.debug("tbs crash version : " + crashedVersion);

        // A nonzero stored core version marks a crashed core. If the installed core has that
        // version, the system WebView is forced; otherwise the mark is reset to 0, so a different
        // core gets a fresh chance.
        if (crashedVersion != 0) {
          int curVersion = getTbsCoreVersion(context);
          if (curVersion == crashedVersion) {
            WebCoreInitializer.forceWebType(context, MTWebConst.WebType.SYSTEM);
            Logger.warn("Disable crash core !");
            return;
          } else {
            storage.setCoreVersion(0);
          }
        }

        String regex = storage.getCoreRegex();
        // A missing regex becomes empty, which never matches because a version number string is
        // never empty.
        regex = regex == null ? "" : regex;
              /*
                根据服务器策略中指定的 TBS 内核版本排除错误的版本
               */
        Logger.debug("tbs core version:[%s], regx:[%s]", String.valueOf(getTbsCoreVersion(context)), regex);
        // matches() needs the whole version string to match: regex "4[0-9]{4}" matches 44181 but
        // not 441810. A match forces the system WebView.
        boolean matches = Pattern.compile(regex).matcher(String.valueOf(getTbsCoreVersion(context))).matches();
        if (matches) {
          WebCoreInitializer.forceWebType(context, MTWebConst.WebType.SYSTEM);
          Logger.warn("Server disable current core version !");
        }
      }

      @Override
      public void onViewInitFinished(boolean isSuccess) {
                 /*x5內核初始化完成的回调，为true表示x5内核加载成功*/
        Logger.debug("x5 view init result : " + isSuccess);
        if (callback != null) {
          callback.onInitFinished(isSuccess);
        }
      }
    });

    // Crash reporting runs on the handler worker once the X5 init has been started, not inside its
    // callbacks.
    WebRuntime.getHandlerWorker().post(new Runnable() {
      @Override public void run() {
        reportCrash();
      }
    });
  }

  protected static String getCorePackageName(Context context) {
    Properties properties = CoreInfoStore.loadCoreInfo(context);
    // Returns an empty string when the properties are missing or empty, or lack core_packagename.
    return (properties == null || properties.isEmpty()) ? "" : properties.getProperty("core_packagename", "");
  }

  private static void initTbsFallback(Context context, WebInitCallback callback) {
    // Used after a failed policy fetch. It does nothing if the TBS core is already initialized;
    // otherwise it starts TBS with the caller's callback.
    if (QbSdk.isTbsCoreInited()) {
      return;
    }
    applyWebType(context, MTWebConst.WebType.TBS, callback);
  }

    private static void reportPendingCrash() {
        WebStorage storage = WebRuntime.getStorage();
        String crashMsg = storage.getCrashMessage();
        // The message is cleared only after a reporter takes it, so with no reporter it is kept
        // for a later attempt.
        if (!TextUtils.isEmpty(crashMsg)) {
            if (crashReporter != null) {
                crashReporter.report("TBS_CRASH", crashMsg);
                storage.clearCrashMessage();
            }
        }
    }

    private static void runInMainThread(final Context applicationContext, final WebInitCallback callback) {
        // Off the main thread, the policy is fetched right here. On the main thread, the blocking
        // network call is posted to the handler worker instead.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            fetchPolicy(applicationContext, callback);
        } else {
            WebRuntime.getHandlerWorker().post(new Runnable() {
                @Override public void run() {
                    fetchPolicy(applicationContext, callback);
                }
            });
        }
    }

  protected static boolean fetchPolicy(Context context, WebInitCallback callback) {
    boolean isSuccess = true;
    String app = context.getPackageName();
    HttpClient3 httpClient = HttpClient3.create();

    // Query parameters carry the package name, the app versionCode, the SDK version and the
    // Android API level.
    HttpRequest2 httpRequest = new HttpRequest2.RequestBuilder("https://strategy.app.example/webview/strategy")
        .addParam("app", app)
        .addParam("app_version", getAppVersion(context))
        .addParam("sdk_version", getSdkVersion())
        .addParam("android_version", String.valueOf(Build.VERSION.SDK_INT))
        .build();

    Logger.debug("Policy url: %s", httpRequest.buildUrl());
    try {
      String dataAsString = httpClient.execute(httpRequest);

      // A non-200 status, an empty body, or a policy for another app each throw into the catch,
      // which falls back to TBS.
      if (httpClient.getStatusCode() != 200) {
        throw new Exception("Response code is not Ok! " + httpClient.getStatusCode());
      }

      if (TextUtils.isEmpty(dataAsString)) {
        throw new Exception("Response is empty or null!");
      }

      Logger.debug("response : %s ", dataAsString);
      JSONObject json = new JSONObject(dataAsString);
      JSONObject data = json.getJSONObject("Data");
      String appName = data.getString("App");
      // The app name is compared ignoring case.
      if (!app.equalsIgnoreCase(appName)) {
        throw new Exception("Server return wrong app policy! " + appName + " != " + app);
      }

      WebStorage storage = WebRuntime.getStorage();
      // ReportRatio is stored as a float, Ttl in minutes for the next expiry check, Core
      // upper-cased for valueOf, and TBSVersion as the exclusion regex. A missing key throws and
      // leaves earlier fields stored.
      storage.setRatio((float) data.getDouble("ReportRatio"));
      storage.setExpireAfterMinutes(data.getInt("Ttl"));
      storage.setCore(data.getString("Core").toUpperCase());
      storage.setCoreRegex(data.getString("TBSVersion"));

      // Applies the policy just stored through the same path as a cached one.
      initWithCachedPolicy(context, callback);
      Logger.info("get policy success.");
    } catch (Throwable throwable) {
      // Any Throwable, including JSON errors, marks failure; the return value says whether the
      // policy was applied.
      isSuccess = false;
      Logger.logException(throwable);
      initTbsFallback(context, callback);
    }

    return isSuccess;
  }

    protected static String getAppVersion(Context context) {
        // Stays "-1" when the package cannot be found.
        String appVersion = "-1";
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            appVersion = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return appVersion;
    }

    public static String getSdkVersion() {
        return SdkVersion.getVersion();
    }

    // 通过反射读取 VersionInfo 中的版本号
    public static String getSdkVersionName(Context context) {
        // Reads the constant by reflection; any failure leaves the literal string "null".
        String sdkVersionName = "null";
        try {
            Field field = VersionInfo.class.getField("a");
            field.setAccessible(true);
            sdkVersionName = (String) field.get(null);
        } catch (Throwable ignored) {
        }
        return sdkVersionName;
    }

    public static int getTbsCoreVersion(Context context) {
        return WebView.getTbsCoreVersion(context);
    }

    /**
     * Forwards TBS install and download events to the caller's callback, when one is set.
     */
    static class TbsStateListener implements TbsListener {
        private WebInitCallback callback;

        public TbsStateListener(WebInitCallback callback) {
            this.callback = callback;
        }

        @Override public void onDownloadFinish(int i) {
            Logger.info("tbs download finish.");
        }

        @Override public void onInstallFinish(int i) {
            // An install finish is reported as installing true with progress 100.
            Logger.info("tbs install finish. You can restart now.");
            if (callback != null) {
                callback.onProgress(true, 100);
            }
        }

        @Override public void onDownloadProgress(int progress) {
            // Each download progress event is logged with its value; the callback receives
            // installing false and 100.
            Logger.debug("download progress : %d ", progress);
            if (callback != null) {
                callback.onProgress(false, 100);
            }
        }
    }

    /**
     * Routes TBS log lines into Logger rather than to TBS's own files.
     */
    static class TbsLogForwarder extends com.tencent.smtt.utils.TbsLogClient {

        public TbsLogForwarder(Context context) {
            super(context);
        }

        /**
         * The disk writes are overridden with empty bodies so TBS logs go only through Logger.
         */
        @Override public void writeLogToDisk() {
        }

        @Override public void writeLog(String s) {
        }

        /**
         * Info lines go only to Logger. The other levels call TBS's own handler first; errors are
         * logged at error level and the rest at debug.
         */
        @Override public void i(String tag, String s) {
            Logger.debug("tbs_i: %s %s", tag, s);
        }

        @Override public void e(String tag, String s) {
            super.e(tag, s);
            Logger.error("tbs_e: %s %s", tag, s);
        }

        @Override public void w(String tag, String s) {
            super.w(tag, s);
            Logger.debug("tbs_w: %s %s", tag, s);
        }

        @Override public void d(String tag, String s) {
            super.d(tag, s);
            Logger.debug("tbs_d: %s %s", tag, s);
        }

        @Override public void v(String tag, String s) {
            super.v(tag, s);
            Logger.debug("tbs_v: %s %s", tag, s);
        }
    }
}
