/*
 * Coordinates the push SDK's client side as a singleton that serializes its work onto one
 * background HandlerThread: public methods package their arguments into Messages with integer
 * codes 1 to 17, and handleMessage dispatches each code to the parser, install monitor, wake
 * scheduler or light-push scheduler. Token handling runs notifyTokenInfo, which picks single or
 * combined mode, compares stored and pending tokens, arms or cancels a 15 second timeout alarm,
 * and hands changed tokens to postTokenIfChanged for dedup before upload. switchChannel validates
 * a one- or two-channel set, turns the rest off, then starts the chosen channels and the receiver.
 * initContext must run before getInstance, which otherwise throws.
 */
package unnamed;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;
import android.util.SparseArray;

import com.renvozo.pushkit.InnerReceiver;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PushManager implements Handler.Callback {

    /**
     * Written by initContext and the constructor and read by almost every method here, including
     * code on the worker thread, so it is volatile.
     */
    public static volatile Context context;
    static boolean initialized = false;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private volatile static PushManager instance;

    private InnerReceiver innerReceiver;
    private PushChannelManager channelServiceManager;
    private Handler handler;
    /**
     * Last token queued for upload per push channel id; only touched inside the synchronized
     * updateTokenCache and clearTokenCache.
     */
    private SparseArray<TokenInfo> tokenCache = new SparseArray<>();
    /**
     * Set by sendInitIfNeeded and never cleared in this class, so that method queues code 4 at
     * most once per instance.
     */
    private boolean regPending = false;
    private InstallMonitor messageReporter;

    private WakeTaskScheduler channelStateMachine;

    private LightPusher pushRequestScheduler;

    /**
     * While true, notifyTokenInfo asks to post tokens even when they match the stored ones;
     * postTokenIfChanged still drops any that equal tokenCache.
     */
    private boolean launchBind = true;
    private RecentMessageFilter aliasFilter = new RecentMessageFilter();
    /**
     * Shared by the wake scheduler and the light-push scheduler. Every result clears exception
     * tasks and saves the state as the no-wake setting; state 2 also drops queued light pushes.
     */
    private ChannelStateListener stateListener = new ChannelStateListener() {
        @Override
        public void onResult(int state) {
            if (state == 2) {
                getPushRequestScheduler().clearLightPushes();
            }
            getChannelStateMachine().clearExceptionTasks(state);
            PushConfig.getInstance().setNoWake(state);
        }
    };

    /**
     * The cast requires an Application context and throws ClassCastException otherwise.
     * handleMessage runs on the "pushkit.work" thread because the handler is bound to that
     * thread's looper.
     */
    private PushManager(Context context) {
        PushManager.context = context;
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleWatcher(this));
        channelServiceManager = new PushChannelManager();
        HandlerThread handlerThread = new HandlerThread("pushkit.work");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);

        // Code 17 restores cached light pushes 2000 ms after construction.
        handler.sendEmptyMessageDelayed(17, 2000);
    }

    /**
     * Rejects null, then forces creation of the singleton with this context.
     */
    public static void initContext(Context context) {
        if (context == null) {
            throw new AndroidRuntimeException("applicationContext is null");
        }
        PushManager.context = context;
        getInstance();
    }

    /**
     * Double-checked locking: only the first caller with a non-null context builds the instance;
     * later callers return it without locking.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    if (context == null) {
                        throw new AndroidRuntimeException("Must call MeituPush.initContextAndSmallIcon(context, int) when" +
                                " Application.onCreate() first.");
                    }
                    instance = new PushManager(context);
                }
            }
        }
        return instance;
    }


    public static Context getContext() {
        return context;
    }

    /**
     * A null or empty alias always passes; any other alias is judged by the recent-id filter, and
     * the method lock serializes access to that filter.
     */
    public synchronized boolean isAliasAllowed(String alias) {
        return TextUtils.isEmpty(alias) || aliasFilter.addRecentId(alias);
    }

    /**
     * Each case casts msg.obj to the type its sender stored. Any Throwable is logged and swallowed
     * so one bad message cannot stop the worker thread, and returning true marks every message as
     * handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1: {
                    // Posted by sendInit; arg1 of 1 means debug.
                    Pair<InitOptions, PushChannel[]> pair = (Pair<InitOptions, PushChannel[]>) msg.obj;
                    InitOptions initOptions = pair.first;
                    PushChannel[] channels = pair.second;
                    handleInit(initOptions, msg.arg1 == 1, channels);
                    break;
                }
                case 2: {
                    List<PushInfo> list = (List<PushInfo>) msg.obj;
                    PushInfoParser.postMessages(msg.arg1 == 1, list);
                    break;
                }
                case 3: {
                    // Posted by postTokenIfChanged. The second token is null in single mode, so
                    // only the first is uploaded; if the first is null nothing is sent.
                    Pair<TokenInfo, TokenInfo> pair = (Pair<TokenInfo, TokenInfo>) msg.obj;
                    TokenInfo mtInfo = pair.first;
                    TokenInfo manuInfo = pair.second;
                    if (mtInfo != null && manuInfo != null) {
                        PushInfoParser.uploadCombineToken(mtInfo, manuInfo);
                    } else if (mtInfo != null) {
                        PushInfoParser.uploadToken(mtInfo);
                    }
                    break;
                }
                case 4: {
                    // Queued at the end of handleInit and by sendInitIfNeeded.
                    PushInfoParser.requestRegister();
                    break;
                }
                case 5: {
                    // The logger is set up before reporting, because a click can be the first work
                    // this process does. Posted by requestMsgClicked.
                    PushLogger.initLogger(context);
                    Pair<PushInfo, PushChannel> pair = (Pair<PushInfo, PushChannel>) msg.obj;
                    PushInfo info = pair.first;
                    PushChannel pushChannel = pair.second;
                    PushInfoParser.reportClicked(info, pushChannel);
                    break;
                }
                case 6: {
                    // Posted by notifyMsgReceived after its token and id checks.
                    PushInfoParser.reportReceived((PushInfo) msg.obj);
                    break;
                }
                case 7: {
                    getChannelStateMachine().doWakeTasks();
                    break;
                }
                case 8: {
                    getChannelStateMachine().checkAppIsWake();
                    break;
                }
                case 9: {
                    // Codes 9 and 10 come from flushPendingMessages and clearPushCache.
                    PushInfoParser.clearMessageCache();
                    break;
                }
                case 10: {
                    PushInfoParser.clearPushCache();
                    break;
                }
                case 11: {
                    Pair<PushInfo, PushChannel> pair = (Pair<PushInfo, PushChannel>) msg.obj;
                    getPushRequestScheduler().addLightPush(pair);
                    break;
                }
                case 12: {
                    // obj holds the message text and arg1 the time value passed to showLightPush.
                    String message = msg.obj.toString();
                    int time = msg.arg1;
                    getPushRequestScheduler().showLightPush(message, time);
                    break;
                }
                case 13: {
                    Map<String, Boolean> map = (Map<String, Boolean>) msg.obj;
                    getMessageReporter().updateTargetPkgs(map);
                    break;
                }
                case 14: {
                    String pkg = msg.obj.toString();
                    boolean install = msg.arg1 == 1;
                    getMessageReporter().notifyInstallChange(install, pkg);
                    break;
                }
                case 15: {
                    List list = (List) msg.obj;
                    getMessageReporter().uploadUninstall(list);
                    break;
                }
                case 16: {
                    // Unboxes obj; a null obj throws here and the catch below logs it.
                    boolean foreground = (boolean) msg.obj;
                    getPushRequestScheduler().onForegroundChanged(foreground);
                    break;
                }
                case 17: {
                    getPushRequestScheduler().restoreCachedPushes();
                    break;
                }
            }
        } catch (Throwable throwable) {
            PushLogger.getLogger().info("all handleMessage catch throwable", throwable);
        }

        return true;
    }

    /**
     * Exits without network, or while isCombine() is -1 because init has not yet decided the mode.
     * notifyNeedUploadToken passes null to re-check the stored tokens without a new one.
     */
    public void notifyTokenInfo(TokenInfo info) {
        if (!PushLogger.isNetworkConnected(context)) {
            return;
        }

        int combine = MeituPush.isCombine();
        if (combine == -1) {
            // wait init
            return;
        }
        // Saved first so the pending lookups by channel id below can find this token.
        PushConfig.getInstance().setPendingTokenInfo(info);

        // 从单推变换到混合channel，放弃等待，直接认为ok
        if (combine == 0 && PushChannel.isManufactor(info)) {
            TokenInfo mtInfo = PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
            if (mtInfo == null) {
                mtInfo = PushConfig.getInstance().getPendingTokenInfo(PushChannel.MT_PUSH.getPushChannelId());
            }
            if (PushChannel.isMeitu(mtInfo)) {
                PushConfig.getInstance().setCombineChannelId(info.pushChannel.getPushChannelId());
                combine = 1;
                PushLogger.getLogger().info("switch single meitu to combine. notify is manu.");
            }
        }

        boolean isReupload = PushConfig.getInstance().isReuploadFlag();
        if (combine == 1) {
            // 混合推送，需要厂商通道和自建通道都ok
            TokenInfo mainInfo = PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
            TokenInfo manuInfo = PushConfig.getInstance().getCombineChannelToken();

            TokenInfo reqTokenInfo = PushConfig.getInstance().getPendingTokenInfo(PushChannel.MT_PUSH.getPushChannelId());
            TokenInfo reqTokenInfoManu = PushConfig.getInstance().getPendingTokenInfo(PushConfig.getInstance().getCombineChannelId());
            boolean manuDiff = TokenInfo.isDiff(mainInfo, reqTokenInfo);
            boolean mainDiff = TokenInfo.isDiff(manuInfo, reqTokenInfoManu);

            // When a stored and pending pair compare equal, the stored token is used, so the
            // objects matched against tokenCache stay stable.
            if (!manuDiff) {
                reqTokenInfo = mainInfo;
            }
            if (!mainDiff) {
                reqTokenInfoManu = manuInfo;
            }

            // The action is suffixed with the app id metadata and aimed at InnerReceiver in this
            // package. Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
            // call, so a later cancel removes the alarm set earlier.
            String action = "action.token.timeout." + PushLogger.getMetaString(PushManager.context, "PUSH_KIT_APP_ID");
            Intent intent = new Intent(action);
            intent.setClassName(PushManager.context, InnerReceiver.class.getName());
            intent.setPackage(PushManager.context.getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(PushManager.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Either token still missing: the alarm is armed, or re-armed, for 15 seconds and
            // nothing is uploaded yet.
            if (reqTokenInfoManu == null || reqTokenInfo == null) {
                PushLogger.scheduleAlarm(PushManager.context, pi,
                        15000L); // at most wait 15 seconds
                PushLogger.getLogger().debug("setAlarmForTimeout, return");
            } else if (!PushChannel.isManufactor(reqTokenInfoManu)) {
                PushLogger.getLogger().debug("notifyTokenInfo return. reqTokenInfoManu is NOT manu. " + reqTokenInfoManu);
                return;
            } else {
                // send to server.
                PushLogger.cancelAlarm(PushManager.context, pi);
                PushLogger.getLogger().info("cancelAlarmForTimeout");

                boolean diff = mainDiff || manuDiff;
                PushLogger.getLogger().info("notifyTokenInfo combine, isReupload=" + isReupload + " isDiff=" + diff
                        + " diffMain=" + manuDiff
                        + " diffManu=" + mainDiff
                        + " isLaunchBind=" + launchBind);
                // Posts when either token changed, when a re-upload is flagged, or on the launch
                // bind.
                if (diff || isReupload || launchBind) {
                    postTokenIfChanged(reqTokenInfo, reqTokenInfoManu);
                }
            }

        } else if (combine == 0) {
            // Single mode compares the incoming token with the stored single-channel token and
            // keeps the stored one if they match.
            TokenInfo oldInfo = PushConfig.getInstance().getSingleChannelToken();
            boolean isDiff = TokenInfo.isDiff(oldInfo, info);
            TokenInfo newInfo = info;
            if (!isDiff) {
                newInfo = oldInfo;
            }

            PushLogger.getLogger().info("notifyTokenInfo single, isReupload=" + isReupload + " isDiff=" + isDiff
                    + " isLaunchBind=" + launchBind);
            if (isDiff || isReupload || launchBind) {
                postTokenIfChanged(newInfo, null);
            }
        }
    }

    /**
     * Returns true only when info differs from the cached token for its channel id, and then
     * caches it; a null info returns false and leaves the cache alone.
     */
    private synchronized boolean updateTokenCache(TokenInfo info) {
        boolean isDiff = false;
        if (info != null) {
            int id = info.pushChannel.getPushChannelId();
            isDiff = TokenInfo.isDiff(tokenCache.get(id), info);
            if (isDiff) {
                tokenCache.put(id, info);
            }
        }
        return isDiff;
    }

    /**
     * Both cache updates run before they are combined, so the second is never skipped. Example:
     * main unchanged, manufacturer new gives diff1 false and diff2 true, and the pair is still
     * posted with the unchanged main token.
     */
    private void postTokenIfChanged(final TokenInfo newInfo, final TokenInfo newInfoManu) {
        boolean diff1 = updateTokenCache(newInfo);
        boolean diff2 = updateTokenCache(newInfoManu);
        boolean isDiff = diff1 || diff2;
        PushLogger.getLogger().info("checkPostToken task isDiff=" + isDiff + " main=" + diff1 + " manu=" + diff2);
        if (isDiff) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = new Pair<>(newInfo, newInfoManu);
            handler.sendMessage(message);
        }
    }

    /**
     * Acts only in combined mode when the main token is known, from stored or pending, and the
     * combine-channel token is still missing: it records the main channel as the single channel
     * and re-runs notifyTokenInfo with the main token.
     */
    public void checkTokenTimeout() {
        int combine = MeituPush.isCombine();
        if (combine != 1) {
            PushLogger.getLogger().debug("checkTokenTimeout return. combine=" + combine);
            return;
        }

        TokenInfo mtTokenInfo = PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
        if (mtTokenInfo == null) {
            mtTokenInfo = PushConfig.getInstance().getPendingTokenInfo(PushChannel.MT_PUSH.getPushChannelId());
        }
        TokenInfo manuTokenInfo = PushConfig.getInstance().getCombineChannelToken();
        if (mtTokenInfo != null && manuTokenInfo != null) {
            PushLogger.getLogger().debug("checkTokenTimeout return. token main and manu ok.");
            return;
        }

        if (mtTokenInfo == null || mtTokenInfo.pushChannel == null) {
            PushLogger.getLogger().debug("checkTokenTimeout return. mtTokenInfo null.");
            return;
        }

        // Guards against a token that is not from the main channel.
        if (mtTokenInfo.pushChannel.getPushChannelId() != PushChannel.MT_PUSH.getPushChannelId()) {
            PushLogger.getLogger().debug("checkTokenTimeout return. not mtTokenInfo, " + mtTokenInfo.pushChannel.getPushChannelId());
            return;
        }

        PushLogger.getLogger().info("checkTokenTimeout, setCombine false, switch to single");
        PushConfig.getInstance().setSingleChannelId(
                PushChannel.MT_PUSH.getPushChannelId());
        notifyTokenInfo(mtTokenInfo);
    }

    /**
     * Refreshes the language setting, then re-checks the stored tokens through
     * notifyTokenInfo(null); does nothing until a valid token exists.
     */
    public void notifyNeedUploadToken() {
        if (!PushConfig.getInstance().hasValidToken()) {
            PushLogger.getLogger().debug("notifyNeedUploadToken return. isTokenReady false");
            return;
        }
        PushConfig.getInstance().setLang(PushInfoParser.getLang(context));
        notifyTokenInfo(null);
    }

    /**
     * Moves init onto the worker thread as code 1; handleMessage unpacks it and calls handleInit.
     */
    public void sendInit(InitOptions options, boolean isDebug, PushChannel[] arrChannel) {
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = isDebug ? 1 : 0;
        Pair pair = new Pair(options, arrChannel);
        message.obj = pair;
        handler.sendMessage(message);
    }

    /**
     * Returns early when the app id metadata is empty. A null options object keeps all earlier
     * settings, and empty strings or a zero uid never overwrite stored values.
     */
    public void handleInit(InitOptions options, boolean isDebug, PushChannel[] arrChannel) {
        try {
            if (TextUtils.isEmpty(PushLogger.getPushKitAppId(context))) {
                PushLogger.getLogger().debug("PushkitAppId is null");
                return;
            }
            if (context == null) {
                // applicationContext is null, fatal.
                return;
            }

            if (isDebug != PushConfig.getInstance().isDebug()) {
                // debug flag changed since the last init, force a token re-upload
                PushConfig.getInstance().setReuploadFlag(true);
            }
            PushConfig.getInstance().setDebug(isDebug);
            if (options != null) {
                if (options.getShowLog()) {
                    LogConfig.enableLog(PushLogger.getLogger());
                } else {
                    LogConfig.disableLog(PushLogger.getLogger());
                }

                PushConfig.getInstance().setShowLog(options.getShowLog());

                if (!TextUtils.isEmpty(options.getFlavor())) {
                    PushConfig.getInstance().setFlavor(options.getFlavor());
                }

                if (!TextUtils.isEmpty(options.getCountry())) {
                    PushConfig.getInstance().setCountry(options.getCountry());
                }

                long uid = options.getUid();
                if (uid != 0) {
                    PushConfig.getInstance().setUid(uid);
                }

                String imei = options.getImei();
                if (!TextUtils.isEmpty(imei)) {
                    PushConfig.getInstance().setImei(imei);
                }

                String gid = options.getGID();
                if (!TextUtils.isEmpty(gid)) {
                    PushConfig.getInstance().setGid(gid);
                }

                if (!TextUtils.isEmpty(options.getAppLang())) {
                    PushConfig.getInstance().setAppLang(options.getAppLang());
                }

                PushConfig.getInstance().setUseHttpSig(options.isUseHttpSig());
            }

            JSONArray channel = new JSONArray();
            // The chosen channel ids are saved as a JSON array string, in the order given.
            for (PushChannel pc : arrChannel) {
                channel.put(pc.getPushChannelId());
            }
            String channelArray = channel.toString();
            PushConfig.getInstance().setChannelArray(channelArray);
            PushLogger.getLogger().info("Client Channel Array:" + channelArray
                    + " SDK=" + "2.2.6" + (isDebug ? "(debug) " : " ")
                    + context.getPackageName() + "=" + android.os.Process.myPid());
            PushConfig.getInstance().setVersion(PushLogger.getVersionName(context));
            PushConfig.getInstance().setOsVersion(PushLogger.getSdkVersion());

            // Queues the register request only after config is saved; the worker thread takes
            // messages in order, so registration sees these values.
            this.handler.sendEmptyMessage(4);
        } catch (Throwable e) {
            // In open-test mode init failures are rethrown; otherwise they are only logged.
            if (MeituPush.isOpenTest) {
                throw e;
            } else {
                PushLogger.getLogger().info("MeituPush init failed", e);
            }
        }
    }


    /**
     * Accepts one channel (single mode) or two where exactly one is the main channel (combined
     * mode). Example: {MT_PUSH, HUA_WEI} gives main MT_PUSH and manufacturer HUA_WEI; {MT_PUSH,
     * MT_PUSH} and {null, OPPO} are rejected; three or more are rejected.
     */
    public void switchChannel(PushChannel[] arrChannel) {
        if (arrChannel == null || arrChannel.length == 0) {
            PushLogger.getLogger().debug("No PushChannel to switch");
            return;
        }
        PushChannel manuChannel = null;
        PushChannel miainChannel = null;
        if (arrChannel.length == 1) {
            // single channel mode
            miainChannel = arrChannel[0];
        } else if (arrChannel.length == 2) {
            // combine mode

            for (int i = 0; i < arrChannel.length; i++) {
                PushChannel tmpChannel = arrChannel[i];
                if (tmpChannel == null) {
                    PushLogger.getLogger().debug("channel is null.continue.i=" + i);
                } else if (tmpChannel.getPushChannelId() ==
                        PushChannel.MT_PUSH.getPushChannelId()) {
                    miainChannel = tmpChannel;
                } else {
                    manuChannel = tmpChannel;
                }
            }
            if (miainChannel == null) {
                PushLogger.getLogger().debug("arrChannel.length=2 but no MT_PUSH,return.");
                return;
            }
            if (manuChannel == null) {
                PushLogger.getLogger().debug("arrChannel.length=2 but both are MT_PUSH,return.");
                return;
            }
        } else if (arrChannel.length > 2) {
            PushLogger.getLogger().debug("PushChannel.length > 2, return.");
            return;
        }
        // The array is rebuilt so the main channel always comes first and no extra entries are
        // passed on.
        if (manuChannel == null) {
            // single channel mode
            PushChannel fromChannel = PushChannel.NONE;
            TokenInfo prev = MeituPush.getTokenInfo();
            if (prev != null) {
                fromChannel = prev.pushChannel;
            }
            arrChannel = new PushChannel[1];
            arrChannel[0] = miainChannel;
            PushLogger.getLogger().info("switch single, switch channel from " + fromChannel + " to channel " + miainChannel);
        } else {
            // combine mode
            arrChannel = new PushChannel[2];
            arrChannel[0] = miainChannel;
            arrChannel[1] = manuChannel;
            PushLogger.getLogger().info("switch combine, channel[" + manuChannel.name() + ",MT_PUSH]");
        }
        // Single mode passes the NONE id as the manufacturer id, so only the main channel survives
        // cancelUnusedChannels.
        int manuId = manuChannel == null ? PushChannel.NONE.getPushChannelId() : manuChannel.getPushChannelId();
        cancelUnusedChannels(miainChannel.getPushChannelId(), manuId);
        registerConnectivityReceiver(arrChannel);

    }

    /**
     * Walks a fixed list of eight channels and turns off each one that is neither NONE nor mainId
     * nor manuId and whose class the channel manager can resolve.
     */
    public void cancelUnusedChannels(int mainId, int manuId) {
        // cancel unused channel
        int[] arrChannels = new int[]{
                PushChannel.GE_TUI.getPushChannelId(),
                PushChannel.XIAO_MI.getPushChannelId(),
                PushChannel.FCM.getPushChannelId(),
                PushChannel.MT_PUSH.getPushChannelId(),
                PushChannel.HUA_WEI.getPushChannelId(),
                PushChannel.MEI_ZU.getPushChannelId(),
                PushChannel.OPPO.getPushChannelId(),
                PushChannel.VIVO.getPushChannelId()
        };

        for (int i = 0; i < arrChannels.length; i++) {
            if (arrChannels[i] != PushChannel.NONE.getPushChannelId()
                    && arrChannels[i] != mainId
                    && arrChannels[i] != manuId) {
                Class channelClz = null;
                if (channelServiceManager != null) {
                    channelClz = channelServiceManager.getChannelClass(arrChannels[i]);
                }
                if (channelClz != null) {
                    PushChannelManager.turnOffPush(channelClz);
                }
            }
        }
    }

    /** Initializes and turns on the given channels, then registers the connectivity/package receiver once. */
    public void registerConnectivityReceiver(PushChannel[] arrChannel) {
        try {
            if (channelServiceManager != null) {
                channelServiceManager.initChannels(arrChannel);
                channelServiceManager.turnOnChannels(arrChannel);
            }
        } catch (Exception e) {
            PushLogger.getLogger().error(e);
        }

        // The receiver is registered once and kept in innerReceiver. Below API N it is not
        // registered at runtime. From API O it also watches package install and removal, through a
        // second filter: those need the "package" data scheme, which connectivity intents lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && innerReceiver == null) {
            // Connectivity intents carry no data, so they get a filter without a data scheme.
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            final IntentFilter packageFilter = new IntentFilter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                packageFilter.addDataScheme("package");
            }
            // Assigned before the post, so a second call made before the main thread runs sees it
            // and skips registering again.
            innerReceiver = new InnerReceiver();
            // Registration runs on the main looper, not on the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.registerReceiver(innerReceiver, filter);
                    if (packageFilter.countActions() != 0) {
                        context.registerReceiver(innerReceiver, packageFilter);
                    }
                    PushLogger.getLogger().info("pushkit register CONNECTIVITY_ACTION " + Build.VERSION.SDK_INT);
                }
            });
        }
    }

    /**
     * Turns the channels off, then unregisters the receiver once and clears the field so a later
     * registerConnectivityReceiver can register it again.
     */
    public void unregisterConnectivityReceiver(PushChannel[] arrChannel) {
        try {
            if (channelServiceManager != null) {
                channelServiceManager.turnOffChannels(arrChannel);
            }
        } catch (Exception e) {
            PushLogger.getLogger().error(e);
        }
        if (innerReceiver != null) {
            context.unregisterReceiver(innerReceiver);
            PushLogger.getLogger().info("pushkit unregister CONNECTIVITY_ACTION");
            innerReceiver = null;
        }
    }

    /**
     * Failures are only logged at debug level.
     */
    public void clearNotifications() {
        try {
            if (channelServiceManager != null) {
                channelServiceManager.clearNotifications();
            }
        } catch (Exception e) {
            PushLogger.getLogger().debug("clear notification failed" + e.getMessage());
        }
    }

    /**
     * Stores the flag as 1 or 0, and asks for a token re-check only when the stored value actually
     * changed.
     */
    public static void notifyUploadToken(boolean shouldUpload) {
        boolean changed = PushConfig.getInstance().setShowNewNotification(shouldUpload ? 1 : 0);
        if (changed) {
            PushManager.getInstance().notifyNeedUploadToken();
        }
    }

    /**
     * Queues the register request only while the mode is undecided (-1), no re-upload is pending
     * and no request was queued before; returns true when it queued one.
     */
    public boolean sendInitIfNeeded() {
        if (PushConfig.getInstance().getCombine() == -1
                && !PushConfig.getInstance().isReuploadPending()
                && !regPending) {
            regPending = true;
            handler.sendEmptyMessage(4);
            return true;
        }
        return false;
    }

    /**
     * Needs a device token; a null message or one with id "0" is dropped instead of reported.
     */
    public void notifyMsgReceived(PushInfo info) {
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            PushLogger.getLogger().debug("notifyMsgReceived deviceToken is null");
            return;
        }

        if (info == null) {
            return;
        } else if ("0".equals(info.id)) {
            return;
        }

        Message message = Message.obtain();
        message.what = 6;
        message.obj = info;
        handler.sendMessage(message);
    }

    /**
     * Needs a device token; the click is reported on the worker thread as code 5.
     */
    public void requestMsgClicked(PushInfo info, PushChannel pushChannel) {
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            PushLogger.getLogger().debug("requestMsgClicked deviceToken is null");
            return;
        }

        Pair<PushInfo, PushChannel> pair = new Pair<>(info, pushChannel);
        Message message = Message.obtain();
        message.what = 5;
        message.obj = pair;
        handler.sendMessage(message);
    }

    /**
     * Empties the dedup cache, so the next token is compared against nothing cached for its
     * channel.
     */
    public synchronized void clearTokenCache() {
        tokenCache.clear();
    }

    public void flushPendingMessages() {
        handler.sendEmptyMessage(9);
    }


    public void clearPushCache() {
        handler.sendEmptyMessage(10);
    }

    public void disableLaunchBind() {
        launchBind = false;
    }

    /**
     * On launch either queues registration or, when that is not needed, re-checks tokens; then
     * queues the message-cache flush and push-cache clear and reports uninstalls.
     */
    public void onAppLaunch() {
        if (!sendInitIfNeeded()) {
            notifyNeedUploadToken();
        }
        flushPendingMessages();
        clearPushCache();

        getMessageReporter().reportUninstall();
    }


    /**
     * Lazily created with the worker handler.
     */
    public InstallMonitor getMessageReporter() {
        if (messageReporter == null) {
            messageReporter = new InstallMonitor(handler);
        }
        return messageReporter;
    }

    /**
     * Lazily created; it shares the worker handler and stateListener with the light-push
     * scheduler.
     */
    public WakeTaskScheduler getChannelStateMachine() {
        if (channelStateMachine == null) {
            channelStateMachine = new WakeTaskScheduler(handler, stateListener);
        }
        return channelStateMachine;
    }

    public LightPusher getPushRequestScheduler() {
        if (pushRequestScheduler == null) {
            pushRequestScheduler = new LightPusher(handler, stateListener);
        }
        return pushRequestScheduler;
    }
}
