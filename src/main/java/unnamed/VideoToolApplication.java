/*
 * Application entry point that runs the video tool's setup only in the main process. Native
 * engines and configuration are set up synchronously on the calling thread. File and asset
 * managers are initialised on a worker thread, so they may still be loading after onCreate
 * returns.
 */
package unnamed;

import android.app.Application;
import android.content.res.Configuration;

import com.renvozo.core.MteApplication;
import com.renvozo.makeup.core.Makeup3XJNIConfig;

/**
 * 视频工具的 Application
 */
public class VideoToolApplication extends BaseApplication {
    public static boolean initialized2 = false;

    @Override
    public void onCreate() {
        super.onCreate();
        initInMainProcess(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each configuration change resets the AR manager synchronously.
        super.onConfigurationChanged(newConfig);
        PartyLog.debug(logTag, "onConfigurationChanged() called with: newConfig.");
        ArManager.getInstance().resetSync();
    }

    /**
     * 在主进程进行的初始化
     *
     * @param application {@link Application}
     */
    public static void initInMainProcess(final Application application) {
        // Other processes skip all setup, including the debug logging switch below.
        if (!isMainProcess()) {
            PartyLog.debug(logTag, "is not run in MainProcess");
            return;
        }
        // The config preload starts first so it overlaps the rest of the setup; VideoPreviewModel
        // later calls ensureConfiguration on the same provider.
        BasicFilterConfigProvider.getInstance(application).preloadConfigAsync();

        PartyLog.debug(logTag, "VideoToolApplication-Init");
        MteApplication.getInstance().init(application);
        String arMaterialsPath = PathUtils.getCachePath("augmented_reality_cache");
        // The native makeup config is initialised and then given the same cache directory for its
        // materials.
        Makeup3XJNIConfig.instance().ndkInit(application, arMaterialsPath);
        Makeup3XJNIConfig.instance().setMaterialDir(arMaterialsPath);

        // Takes its context from getInstance() rather than from the application argument.
        TextEffectInitializer.initTextEngine(getInstance().getApplicationContext());


        // These steps run in this order on one worker thread and may still be running after
        // initInMainProcess returns.
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("VideoToolApplication-Init") {
            @Override
            public void doWork() {
                PathUtils.createNoMediaInFilesDir();
                FilterEffectInit.initFilterEffect(application);
                ArManager.initialize();
                MusicManager.init();
                TransitionEffectManager.init();
                StickerManager.initStickers();
            }
        });

        // When debug logging is enabled, the editor is made debuggable with log level 0.
        if (AppConfigure.isDebugLogEnabled()) {
            MVEditorGlobalConfig.getInstance().setDebuggable(true);
            MVEditorGlobalConfig.getInstance().setLogLevel(0);
        }
    }
}
