/*
 * Builds and holds the single SDK context: app context, app keys and URLs, storage, remote
 * switches, and the components handed in through TeemoContextBuilder. build calls create, which
 * stores the instance at once and then runs InitTask with a finishing runnable on a new thread.
 * That runnable calls the init callback, subscribes the switch config to the EventHub switcher
 * channel, and sends a process event on the resume channel. start initializes app config, storage
 * and switches in that order, and isReady needs all three.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.Switcher;

import java.io.File;
import java.util.Map;

/**
 * 上下文对象，需要在使用其他API前初始化
 */
public class TeemoContext implements Initializable {
    /**
     * 实例对象
     */
    @SuppressLint("StaticFieldLeak")
    private static TeemoContext instance;
    /**
     * 应用上下文
     */
    private final Context appContext;
    /**
     * 生命周期回调接口
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * key-value对存储对象
     */
    private final StorageManager prefs;
    /**
     * {@linkplain ProviderTypes.ProviderFactory}
     */
    private final ProviderTypes.ProviderFactory providerFactory;
    /**
     * {@linkplain ProviderTypes.ProviderCallback}
     */
    private final ProviderTypes.ProviderCallback providerCallback;
    /**
     * activity到{@linkplain ActivityInfo}的转换器
     */
    private final Converter<Activity, ActivityInfo> activityMapper;
    /**
     * 待上传数据队列
     */
    private final NodeList2<Timestamped<ActivityInfo>> uploadQueue;
    /**
     * 待重试上传数据队列
     */
    private final NodeList2<Timestamped<ActivityInfo>> retryQueue;
    /**
     * 页面追踪接口
     */
    private final PageTracker pageTracker;
    /**
     * sink接入点，接收各种状态事件
     */
    private final EventSink eventSink;
    /**
     * sdk各种事件转发器
     */
    private EventHub eventHub;
    /**
     * 云控开关解析器
     */
    private final SwitcherConfig switcherManager;
    /**
     * appkey、appsecret、等app信息存储
     */
    private final AppConfig appConfig;
    /**
     * 是否是调试模式
     */
    private final boolean debugMode;
    /**
     * sdk直接可访问的配置项对象
     */
    private final SessionConfig settings;

    /**
     * 创建上下文实例，已存在时直接返回，并在后台线程中完成初始化
     *
     * @param builder 配置参数
     * @return 上下文实例
     */
    private static TeemoContext create(final TeemoContextBuilder builder) {
        // A second build returns the first instance and ignores the new builder, its init callback
        // included.
        if (instance != null) {
            return instance;
        }
        // Assigned before the thread starts, so getInstance already returns this context while
        // initialization is still running.
        instance = new TeemoContext(builder);
        // Reads the static instance rather than a captured local; it runs only after InitTask has
        // done its work.
        Runnable initFinishedRunnable = new Runnable() {
            @Override
            public void run() {
                if (builder.initCallback != null) {
                    builder.initCallback.onReady(instance);
                }
                TeemoContext context = instance;
                EventHub eventHub = context.getEventHub();
                // SwitcherConfig is connected to the hub's switcher channel only at this point,
                // after init.
                context.switcherManager.subscribe(eventHub.switcherChannel);
                // Resume observers added after this point do not receive this process event.
                eventHub.dispatchProcessEvent();
            }
        };
        new Thread(new InitTask(instance, initFinishedRunnable), "MtAnalytics-init").start();
        return instance;
    }

    /**
     * 获取实例
     *
     * @return teemocontext实例
     */
    public static TeemoContext getInstance() {
        // Null until build is called.
        return instance;
    }

    /**
     * 内部方法，创建一个上下文对象
     *
     * @param builder 初始化参数
     */
    private TeemoContext(TeemoContextBuilder builder) {
        appContext = builder.context;
        debugMode = builder.debugMode;
        // AppConfig only keeps the map here; values are read in its start.
        appConfig = new AppConfig(builder.configMap);
        // StorageManager receives this context before the remaining fields are assigned.
        prefs = new StorageManager(this);
        providerFactory = builder.providerFactory;
        providerCallback = builder.providerCallback;
        activityMapper = builder.activityMapper;
        uploadQueue = builder.uploadQueue;
        retryQueue = builder.retryQueue;
        eventSink = builder.eventSink;
        pageTracker = builder.pageTracker;
        // Both settings and switches read through prefs, so they are created after it.
        settings = new StoredSessionConfig(prefs);
        switcherManager = new SwitcherConfig(prefs, builder.networkEnabled);
        // Created last, so every other field is assigned when the factory receives this.
        lifecycleCallbacks = LifecycleFactory.createLifecycleCallbacks(this);
    }

    /**
     * 获取应用上下文
     *
     * @return 应用上下文
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 是否通过代码传递了configmap
     *
     * @return 如果传递了，返回true，否则返回false
     */
    public boolean hasConfigMap() {
        // True whenever the builder got a map, even an empty one.
        return appConfig.configMap != null;
    }

    /**
     * SDK是否在调试模式下
     *
     * @return 如果是调试模式返回true，否则返回false
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 是否运行在主进程
     */
    public boolean isMainProcess() {
        return AppInfo.isMainProcess(appContext);
    }

    /**
     * 是否是测试渠道
     *
     * @return 测试渠道返回true，否则false
     */
    public boolean isTestChannel() {
        return false;
    }

    /**
     * 获取app key
     *
     * @return app key
     */
    public String getAppKey() {
        return appConfig.appKey;
    }

    /**
     * 获取AppPwd
     *
     * @return AppPwd
     */
    public String getAppPassword() {
        return appConfig.appPassword;
    }

    /**
     * 获取version
     *
     * @return version
     */
    public short getEtVersion() {
        return appConfig.etVersion;
    }

    /**
     * 获取rsa key
     *
     * @return rsa key
     */
    public String getRsaKey() {
        return appConfig.rsaKey;
    }

    /**
     * 获取协议版本号
     *
     * @return 协议版本号
     */
    public byte getProtocolVersion() {
        return 3;
    }

    /**
     * 获取key-value存储对象
     *
     * @return 存储对象
     */
    public StorageManager getPrefs() {
        return prefs;
    }

    /**
     * 获取配置文件存储的路径
     *
     * @return 配置文件存储的路径
     */
    public ConfigFile getPrefsFile() {
        // getDir creates the directory if it does not exist; its name depends on
        // TeemoConfig.debugEnabled.
        File parent = appContext.getDir(TeemoConfig.storageDirName, Context.MODE_PRIVATE);
        return new ConfigFile(parent, "TeemoPrefs.mo");
    }

    /**
     * 获取环境文件存储路径
     *
     * @return 环境文件存储路径
     */
    public ConfigFile getConfigFile() {
        // teemoDir is null without mounted external storage, so this getter and the next two
        // return null then.
        String dir = TeemoConfig.StoragePaths.teemoDir;
        if (dir == null) {
            return null;
        }
        // Named after the app key, so before AppConfig.start has run the name becomes "null.mo".
        String name = appConfig.appKey + ".mo";
        return new ConfigFile(new File(dir), name);
    }

    /**
     * 获取sharepreference存储文件的路径
     *
     * @return sharepreference存储文件路径
     */
    public ConfigFile getSharePrefsFile() {
        String dir = TeemoConfig.StoragePaths.teemoDir;
        if (dir == null) {
            return null;
        }
        String name = "SharePrefs.mo";
        return new ConfigFile(new File(dir), name);
    }

    /**
     * 获取log存储文件的路径
     *
     * @return log存储文件路径
     */
    public ConfigFile getLogFile() {
        String dir = TeemoConfig.StoragePaths.teemoDir;
        if (dir == null) {
            return null;
        }
        String name = appConfig.appKey + ".log";
        return new ConfigFile(new File(dir), name);
    }

    @Override
    public void start() {
        // The switch config reads from prefs, so storage starts before it.
        appConfig.start();
        prefs.start();
        switcherManager.start();
    }

    @Override
    public boolean isReady() {
        // Ready only when the app key, password and RSA key are non-empty, etVersion is positive,
        // storage is ready and a switch config is loaded.
        return appConfig.isReady() && prefs.isReady() && switcherManager.isReady();
    }

    /**
     * 根据Switcher获取某一项开关的开关状态
     *
     * @param switcher 一个{@link Switcher}实例
     * @return true表示开启，false表示关闭
     */
    public boolean isSwitchOn(Switcher switcher) {
        // Each call may reparse the switch JSON if the stored text changed.
        return switcherManager.readSwitch(switcher);
    }

    /**
     * 获取刷新gid的地址
     *
     * @return GID地址
     */
    public String getGidRefreshUrl() {
        return appConfig.gidRefreshUrl;
    }

    /**
     * 获取上传url
     *
     * @return 上传URL
     */
    public String getUploadUrl() {
        return appConfig.uploadUrl;
    }

    /**
     * 获取云控url
     *
     * @return 获取云控url
     */
    public String getCloudControlUrl() {
        // The template's %s receives the app key: a template ending in app_key=%s with key abc
        // gives app_key=abc. A null template makes String.format throw NullPointerException.
        return String.format(appConfig.cloudControlUrl, getAppKey());
    }

    /**
     * 获取AB分流地址
     */
    public String getAbUrl() {
        return appConfig.abUrl;
    }

    /**
     * 获取AB数据的AES密钥
     */
    public String getAbAesKey() {
        return appConfig.abAesKey;
    }

    /**
     * 获取AB密钥版本
     */
    public byte getAbAesVersion() {
        return appConfig.abAesVersion;
    }

    /**
     * 获取activity与Activity影射转换器
     *
     * @return activity与Activity影射转换器
     */
    public Converter<Activity, ActivityInfo> getActivityMapper() {
        return activityMapper;
    }

    /**
     * 获取待上传列表
     *
     * @return 待上传列表
     */
    public NodeList2<Timestamped<ActivityInfo>> getUploadQueue() {
        return uploadQueue;
    }

    /**
     * 获取待重试上传列表
     *
     * @return 获取待重试上传列表
     */
    public NodeList2<Timestamped<ActivityInfo>> getRetryQueue() {
        return retryQueue;
    }

    /**
     * 获取生命周期回调
     *
     * @return 生命周期回调
     */
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    /**
     * 获取页面追踪器
     *
     * @return 页面追踪器
     */
    public PageTracker getPageTracker() {
        return pageTracker;
    }

    /**
     * 获取事件管理器
     *
     * @return 事件管理器
     */
    public EventSink getEventSink() {
        return eventSink;
    }

    /**
     * 获取Provider工厂
     *
     * @return Provider工厂
     */
    public ProviderTypes.ProviderFactory getProviderFactory() {
        return providerFactory;
    }

    /**
     * 获取{@linkplain ProviderTypes.ProviderCallback}
     *
     * @return 外部调用接口
     */
    public ProviderTypes.ProviderCallback getProviderCallback() {
        return providerCallback;
    }

    /**
     * 获取sdk配置接口获取器
     *
     * @return sdk配置信息获取器
     */
    public SessionConfig getSettings() {
        return settings;
    }

    /**
     * 获取内部事件订阅者
     *
     * @return 内部事件订阅者
     */
    public EventHub getEventHub() {
        // Created on first call and reused afterwards.
        if (eventHub == null) {
            eventHub = new EventHub();
        }
        return eventHub;
    }

    /**
     * init完成回调
     */
    public interface InitCallback {
        /**
         * init完成回调
         *
         * @param context 当前上下文对象
         */
        void onReady(TeemoContext context);
    }

    /**
     * 内部组件事件订阅者
     */
    public static class EventHub {
        /**
         * One registry per listener kind. Sources are bound to a registry by the subscribe methods
         * and observers are added by the publish methods, so a source reaches every observer
         * through getProxy.
         */
        private final ObserverRegistry<StateListener> apsChannel = new ProxyObserverRegistry<StateListener>() {
        };
        private final ObserverRegistry<StatusListener2> pageChannel = new ProxyObserverRegistry<StatusListener2>() {
        };
        private final ObserverRegistry<StringEventListener> resumeChannel = new ProxyObserverRegistry<StringEventListener>() {
        };
        private final ObserverRegistry<SwitcherConfig.SwitcherListener> switcherChannel = new ProxyObserverRegistry<SwitcherConfig.SwitcherListener>() {
        };

        /**
         * Hands the registry to the source, which then calls its observers through it.
         */
        public void subscribeAps(ObservableSource<StateListener> apsConfig) {
            apsConfig.subscribe(apsChannel);
        }

        public void subscribePage(ObservableSource<StatusListener2> pageCollector) {
            pageCollector.subscribe(pageChannel);
        }

        /**
         * Only registers the observer; no event is sent here.
         */
        public void publishAps(StateListener stateListener) {
            apsChannel.addObserver(stateListener);
        }

        public void publishPage(StatusListener2 statusListener) {
            pageChannel.addObserver(statusListener);
        }

        public void publishResume(StringEventListener eventListener) {
            resumeChannel.addObserver(eventListener);
        }

        public void publishSwitcher(SwitcherConfig.SwitcherListener switcherChannel) {
            this.switcherChannel.addObserver(switcherChannel);
        }

        private void dispatchProcessEvent() {
            // Skipped when no observer is registered, so no event is built.
            if (resumeChannel.size() > 0) {
                // The event value is this process id as decimal text.
                Timestamped<String> event = new Timestamped<>(String.valueOf(android.os.Process.myPid()));
                resumeChannel.getProxy().onEvent(event);
            }
        }
    }

    /**
     * 上下文对象建造者
     */
    public static class TeemoContextBuilder {
        /**
         * 应用上下文
         */
        final Context context;
        /**
         * activity与Activity影射转换器
         */
        Converter<Activity, ActivityInfo> activityMapper;
        /**
         * 待上传列表
         */
        NodeList2<Timestamped<ActivityInfo>> uploadQueue;
        /**
         * 待重试上传列表
         */
        NodeList2<Timestamped<ActivityInfo>> retryQueue;
        /**
         * 事件管理器
         */
        EventSink eventSink;
        /**
         * 页面追踪器
         */
        PageTracker pageTracker;
        /**
         * SDK是否在调试模式下
         */
        boolean debugMode;
        /**
         * SDK初始化完成回调，用来获取TeemoContext实例
         */
        InitCallback initCallback;
        /**
         * config map
         */
        Map<String, String> configMap;
        /**
         * 网络开关的缺省值，云控配置中没有该项时使用
         */
        boolean networkEnabled = true;
        /**
         * Provider工厂
         */
        ProviderTypes.ProviderFactory providerFactory;
        /**
         * 返回码处理接口
         */
        ProviderTypes.ProviderCallback providerCallback;

        /**
         * 构造一个startBuilder
         *
         * @param context app上下文
         */
        public TeemoContextBuilder(Context context) {
            this.context = context;
        }

        /**
         * 设置activity与Activity影射转换器
         *
         * @param activityMapper activity与Activity影射转换器
         * @return 自身实例
         */
        public TeemoContextBuilder setActivityMapper(Converter<Activity, ActivityInfo> activityMapper) {
            this.activityMapper = activityMapper;
            return this;
        }

        /**
         * 设置待上传列表
         *
         * @param uploadQueue 待上传列表
         * @return 自身实例
         */
        public TeemoContextBuilder setUploadQueue(NodeList2<Timestamped<ActivityInfo>> uploadQueue) {
            this.uploadQueue = uploadQueue;
            return this;
        }

        /**
         * 设置待重试上传列表
         *
         * @param retryQueue 待重试上传列表
         * @return 自身实例
         */
        public TeemoContextBuilder setRetryQueue(NodeList2<Timestamped<ActivityInfo>> retryQueue) {
            this.retryQueue = retryQueue;
            return this;
        }
        /**
         *  设置Provider工厂
         */
        public TeemoContextBuilder setProviderFactory(ProviderTypes.ProviderFactory providerFactory) {
            this.providerFactory = providerFactory;
            return this;
        }

        /**
         * 设置返回码处理结果
         */
        public TeemoContextBuilder setProviderCallback(ProviderTypes.ProviderCallback providerCallback) {
            this.providerCallback = providerCallback;
            return this;
        }

        /**
         * 设置事件管理器
         *
         * @param eventSink 事件管理器
         * @return 自身实例
         */
        public TeemoContextBuilder setEventSink(EventSink eventSink) {
            this.eventSink = eventSink;
            return this;
        }

        /**
         * 设置页面追踪器
         *
         * @param pageTracker 页面追踪器
         * @return 自身实例
         */
        public TeemoContextBuilder setPageTracker(PageTracker pageTracker) {
            this.pageTracker = pageTracker;
            return this;
        }

        /**
         * 修改调试标志
         */
        public TeemoContextBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * sdk初始化完成回调
         */
        public TeemoContextBuilder setInitCallback(InitCallback initCallback) {
            this.initCallback = initCallback;
            return this;
        }

        /**
         * 设置config map
         *
         * @param configMap config map
         */
        public TeemoContextBuilder setConfigMap(Map<String, String> configMap) {
            this.configMap = configMap;
            return this;
        }

        /**
         * 修改networkEnabled标志位
         */
        public TeemoContextBuilder setNetworkEnabled(boolean enabled) {
            // Default for the network switch when the stored switch JSON lacks it; true unless
            // changed here.
            this.networkEnabled = enabled;
            return this;
        }

        /**
         * 构建一个上下文实例，使用建造者配置的参数，如果未配置则使用默认值
         */
        public TeemoContext build() {
            // Returns the existing instance if one was already built, ignoring this builder.
            return TeemoContext.create(this);
        }
    }


    /**
     * 应用Key、Password维护类
     */
    class AppConfig implements Initializable {


        /*
         configMap，为空时从资源文件中读取
         */
        private final Map<String, String> configMap;
        /**
         * app key
         */
        private String appKey;
        /**
         * app password
         */
        private String appPassword;
        /**
         * rsa key
         */
        private String rsaKey;
        /**
         * 采集协议版本
         */
        private short etVersion;
        /**
         * gid refresh url
         */
        private String gidRefreshUrl;

        /**
         * http upload url
         */
        private String uploadUrl;
        /**
         * 云控包地址
         */
        private String cloudControlUrl;
        /**
         * ab server url
         */
        private String abUrl;
        /**
         * ab aes key
         */
        private String abAesKey;
        /**
         * aes version
         */
        private byte abAesVersion;

        /**
         * 创建一个空的app信息表
         */
        AppConfig(Map<String, String> configMap) {
            // A null map means the values are read from app resources in start.
            this.configMap = configMap;
        }

        @Override
        public void start() {
            //如果没有指定configMap，则表明需要使用资源文件中的app key/password/rsa/et_version等信息
            if (configMap == null) {
                Resources resources = appContext.getResources();
                appKey = resources.getString(TeemoResource.KeyRes.teemo_app_key);
                appPassword = resources.getString(TeemoResource.KeyRes.teemo_app_password);
                rsaKey = resources.getString(TeemoResource.KeyRes.teemo_rsa_key);
                // The resource integer is narrowed to a short.
                etVersion = (short) resources.getInteger(TeemoResource.VersionRes.teemo_et_version);
                // The resource path uses these fixed endpoints; the map path reads them from the
                // map instead.
                gidRefreshUrl = "https://gid.analytics.example/refresh_gid";
                uploadUrl = "https://upload.analytics.example/plain";
                cloudControlUrl = "https://upload.analytics.example/control?app_key=%s";
                abUrl = "https://ab.analytics.example/ab_allot";
                // The AB key and version are optional. If a lookup throws, the values already read
                // are kept, and the AB fields stay null or 0.
                try {
                    abAesKey = resources.getString(TeemoResource.KeyRes.teemo_ab_aes_key);
                    abAesVersion = (byte) resources.getInteger(TeemoResource.VersionRes.teemo_ab_aes_version);
                } catch (Exception ignored) {
                }
            } else {
                appKey = configMap.get("teemo_app_key");
                appPassword = configMap.get("teemo_app_password");
                rsaKey = configMap.get("teemo_rsa_key");
                // Short.parseShort throws NumberFormatException when the entry is missing or not
                // numeric, and start then ends with that exception.
                etVersion = Short.parseShort(configMap.get("teemo_et_version"));
                gidRefreshUrl = configMap.get("teemo_url_gid_refresh");
                uploadUrl = configMap.get("teemo_url_upload");
                cloudControlUrl = configMap.get("teemo_url_cloud_control");
                abUrl = configMap.get("teemo_url_ab");
                abAesKey = configMap.get("teemo_ab_aes_key");
                String cfgAesVersion = configMap.get("teemo_ab_aes_version");
                // A missing or empty version keeps 0; any other text must parse as a byte, -128 to
                // 127.
                if (cfgAesVersion != null && cfgAesVersion.length() > 0) {
                    abAesVersion = Byte.parseByte(cfgAesVersion);
                }
            }
            Logger3.info("TeemoContext", "Start with AppKey:" + appKey);
        }

        @Override
        public boolean isReady() {
            // etVersion must be positive, so its initial 0 or a negative map value leaves the
            // config not ready.
            return !(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appPassword) || TextUtils.isEmpty(rsaKey) || etVersion <= 0);
        }

    }
}
