/*
 * Loads the filter list from the filter_config.json asset into one shared instance, either
 * synchronously through ensureConfiguration or on a background thread through preloadConfigAsync.
 * Both paths first copy the beauty plist asset to the material directory when it is missing, then
 * run the base pipeline, then set loaded. A single pending ConfigLoadListener is told of the
 * result on the main thread. The camera's chosen filter index is kept separately in shared
 * preferences.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.partynow.videotool.model.BaseFilterEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BasicFilterConfigProvider extends BaseEffectConfigProvider<BasicFilterConfig> {

    private static BasicFilterConfigProvider sInstance = null;
    private ConfigLoadListener<BasicFilterConfig> loadListener;
    private boolean loaded;
    private String configDir;
    {
        // Stored as the name of every parsed config; it is not the path that is read.
        configDir = "assets/filter";
    }

    private BasicFilterConfigProvider(Application context) {
        super(context, null);
    }

    @Override
    public String getConfigPath() {
        return "filter_config.json";
    }

    @Override
    public String readConfigurationText() {
        return readAssetFile();
    }

    @Override
    public BasicFilterConfig parseConfiguration(String configurationText) {
        return parseFilterConfig(configurationText);
    }

    /**
     * 解析滤镜配置文件
     */
    public BasicFilterConfig parseFilterConfig(String configurationText) {
        BasicFilterConfig BasicFilterConfig = new BasicFilterConfig();
        // 解析配置
        Gson gson = GsonProvider.getGson();
        // Gson parses the text as a JSON array of BaseFilterEntity objects into an ArrayList.
        List<BaseFilterEntity> baseFilterEntities = gson.fromJson(configurationText, new TypeToken<ArrayList<BaseFilterEntity>>() {
        }.getType());
        BasicFilterConfig.setItems(baseFilterEntities);
        BasicFilterConfig.setName(configDir);
        return BasicFilterConfig;
    }

    public static synchronized BasicFilterConfigProvider getInstance(Application context) {
        if (sInstance == null) {
            sInstance = new BasicFilterConfigProvider(context);
        }
        return sInstance;
    }

    /**
     * 异步预加载
     */
    public void preloadConfigAsync() {
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("ParseBasicFilterConfiguration") {
            @Override
            public void doWork() {
                prepareBeautyArConfigFile();
                provideConfiguration();
                loaded = true;
                // The callback is posted to the main thread and checked again there, because
                // addLoadListener can replace it in the meantime. Clearing it afterwards makes
                // each stored listener fire at most once from here.
                if (loadListener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (loadListener != null) {
                            loadListener.onConfigLoaded(configuration);
                            loadListener = null;
                        }
                    });
                }
            }
        });
    }

    public BasicFilterConfig ensureConfiguration() {
        BasicFilterConfig feedEffectConfig = null;
        // Runs the load on the calling thread when nothing is stored yet, so the first call may
        // block on asset reading and parsing.
        if (configuration != null) {
            feedEffectConfig = configuration;
        } else {
            prepareBeautyArConfigFile();
            provideConfiguration();
            loaded = true;
            feedEffectConfig = configuration;
        }
        return feedEffectConfig;
    }

    private void prepareBeautyArConfigFile() {
        String dir;
        dir = PathUtils.getBeautyMaterialDir();

        String beautyPath = dir + "/beauty/configuration.plist";

        PartyLog.debug("BasicFilterConfigProvider", "prepareBeautyArConfigFile ->beautyPath:" + beautyPath);
        // The copy happens only if the destination is absent, so an existing file there is never
        // overwritten.
        if (!new File(beautyPath).exists()) {
            FileUtils3.copyAsset(context, "beauty/configuration.plist", beautyPath);
        }
    }

    public boolean isConfigLoaded() {
        return configuration != null;
    }

    public void addLoadListener(ConfigLoadListener<BasicFilterConfig> listener) {
        if (listener != null) {
            // A listener added after a successful load is called at once on the caller's thread.
            // Otherwise it replaces any earlier pending listener, and if a load already finished
            // without producing a config, another background load is started for it.
            if (configuration != null) {
                listener.onConfigLoaded(configuration);
            } else {
                loadListener = listener;
                if (loaded) {
                    preloadConfigAsync();
                }
            }
        }
    }

    public static int getCurrentFilterIndex() {
        SharedPreferences sharedPreferences = getPreferences();
        // Defaults to index 1 when nothing has been saved.
        return sharedPreferences.getInt("key_cur_filter_in_camera", 1);
    }

    public static void setCurrentFilterIndex(int idx) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("key_cur_filter_in_camera", idx);
        editor.apply();
    }

    private static SharedPreferences getPreferences() {
        return PrefsUtils.getPreferences("basic_filter_sp");
    }
}
