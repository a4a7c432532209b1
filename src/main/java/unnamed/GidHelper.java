/*
 * Keeps a stored gid record and refreshes it from a server on a background executor. refreshGid
 * throttles requests and posts the updateTask of a new instance. The task loads the stored record
 * and a device snapshot, asks needsUpdate whether the server is needed, posts with postGidRequest,
 * and persists the answer with saveGid. saveGid also drops the weak cache and notifies the
 * provider callback. The static updating and lastUpdateTime fields are shared by every instance
 * and posted task.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class GidHelper {
    private final TeemoContext appContext;

    /**
     * True while a task runs; refreshGid returns early while it is set.
     */
    private static boolean updating = false;
    /**
     * Set when a task is posted and at task start and end, so the 10-second gap counts from the
     * latest of these.
     */
    private static long lastUpdateTime = 0L;

    private static final ProviderTypes.ProviderFactory gidCallback =
            new ProviderTypes.ProviderFactory() {
                @Override
                public ProviderTypes.Provider create(TeemoContext tc, boolean checkTimeout) {
                    // A refresh is requested only when the caller asks for it and the context is
                    // in debug mode.
                    return GidHelper.getGid(tc, checkTimeout && tc.isDebugMode());
                }
            };

    private static String cachedGid;
    /**
     * Weak cache of the parsed record; loadGidInfo reparses prefs once it is collected or after
     * saveGid nulls it.
     */
    private static WeakReference<GidInfo> cachedGidRef;

    public static GidInfo getGid(TeemoContext tc, boolean refresh) {
        // Loaded before the refresh is posted, so the caller gets the current stored value while
        // the refresh runs asynchronously.
        GidInfo result = loadGidInfo(tc);
        if (refresh) {
            refreshGid(tc);
        }
        return result;
    }

    public static void refreshGid(TeemoContext tc) {
        if (!PermissionHelper.canRefresh(tc, "GidHelper")) {
            return;
        }

        GidInfo gidInfo = loadGidInfo(tc);
        // Records whose version2 exceeds 1 are never refreshed; GidInfo.update sets version 1.
        if (gidInfo.getVersion2() > 1) {
            Logger3.infoFormat("GidHelper", "Cancel refresh current version(%s) less than local(%s).",
                    1, gidInfo.getVersion2());
            return;
        }

        if (updating) {
            return;
        }

        long delta = System.currentTimeMillis() - lastUpdateTime;
        // For example, a last attempt at 100,000 and now at 105,000 gives a delta of 5,000, which
        // is below 10,000, so nothing is posted.
        if (delta < 10_000) {
            return;
        }

        lastUpdateTime = System.currentTimeMillis();
        // A fresh instance per refresh gives each attempt its own retryCount and secondRefresh.
        TaskExecutor2.getInstance().post(new GidHelper(tc).updateTask);
    }

    private static GidInfo loadGidInfo(TeemoContext tc) {
        GidInfo info;
        if (cachedGidRef != null) {
            info = cachedGidRef.get();
            if (info != null) {
                return info;
            }
        }

        StorageManager storageManager = tc.getPrefs();

        String infoJson = storageManager.get(PrefKey.gid);
        // A missing or empty pref still yields a GidInfo, with null fields, so callers never
        // receive null.
        info = new GidInfo(infoJson);
        cachedGidRef = new WeakReference<>(info);

        return info;
    }

    public static ProviderTypes.ProviderFactory getGidCallback() {
        return gidCallback;
    }

    static String getCachedGid() {
        return cachedGid;
    }

    /**
     * Snapshot of device identifiers from prefs, compared against currentGid (the stored record)
     * and sent in the request.
     */
    private GidInfo preparedGid;
    private GidInfo currentGid;

    /**
     * Extra attempts allowed after server status 100; reset to 1 by prepareGid.
     */
    private int retryCount = 1;

    /**
     * Permits one full rerun of the task when postGidRequest reports an incomplete update.
     */
    private boolean secondRefresh = false;

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            Logger3.debug("GidHelper", "Gid updater started with LAST_ACTIVE_TIME:" + lastUpdateTime);
            updating = true;
            lastUpdateTime = System.currentTimeMillis();

            runUpdate();

            updating = false;
            lastUpdateTime = System.currentTimeMillis();
        }
    };

    private GidHelper(TeemoContext tc) {
        this.appContext = tc;
    }

    private boolean prepareGid() {
        currentGid = loadGidInfo(appContext);
        preparedGid = new GidInfo(appContext);

        // Resetting here gives a second refresh its own retry as well.
        retryCount = 1;

        return true;
    }

    /**
     * An update is needed when the stored record has no gid, is older than the timeout, or differs
     * from the device snapshot according to GidRequest.isGidInfoChanged.
     */
    boolean needsUpdate() {
        TeemoContext appContext = getContext();
        Logger3.info("GidHelper", "Check: started with ads:" + getCachedGid());

        GidInfo curr = getCurrentGid();
        if (TextUtils.isEmpty(curr.getName())) {
            Logger3.info("GidHelper", "Check: not find!");
            return true;
        }

        // 5 minutes with a config map, otherwise 24 hours. For example, a record updated 6 minutes
        // ago with a config map gives 360,000 > 300,000, so it is refreshed.
        long timeOut = appContext.hasConfigMap()
                ? 300000L
                : 86400000L;

        long gidTime = curr.getUpdateAt();
        if (System.currentTimeMillis() - gidTime > timeOut) {
            Logger3.info("GidHelper", "Check: timed out!");
            return true;
        }

        if (GidRequest.isGidInfoChanged(getPreparedGid(), curr)) {
            Logger3.info("GidHelper", "Check: device changed!");
            return true;
        }

        return false;
    }

    TeemoContext getContext() {
        return appContext;
    }

    GidInfo getPreparedGid() {
        return preparedGid;
    }

    GidInfo getCurrentGid() {
        return currentGid;
    }

    /**
     * Returns true when finished, including unrecoverable errors; false asks runUpdate for a
     * second full run. Build, empty-body and parse failures return true, so they are not retried.
     */
    private boolean postGidRequest() {
        Logger3.info("GidHelper", "Post: started.");

        final TeemoContext appContext = this.appContext;
        GidRequest itr = new GidRequest(appContext, preparedGid, currentGid);

        byte[] req = itr.buildRequestData();
        if (req == null || req.length == 0) {
            Logger3.error("GidHelper", "Post: failed build request data.");
            return true;
        }

        Logger3.debug("GidHelper", "Post: request data len:" + req.length);

        String updateUrl = appContext.getGidRefreshUrl();
        HttpClient2 httpClient = HttpClientFactory.createForUrl(updateUrl);
        HttpClient2.Response2 resp = httpClient.post(updateUrl, req);
        byte[] body = resp.getBody();
        if (body == null) {
            Logger3.error("GidHelper", "Post: http response data is null. code:" + resp.getCode());
            return true;
        }

        Logger3.debug("GidHelper", "Post: http response code:" + resp.getCode());
        final GidInfo parsed = itr.parseResponse(body);
        if (parsed == null) {
            Logger3.error("GidHelper", "Post: http response data parse error.");
            return true;
        }

        // getVersion returns the status field, used here as the server's answer code.
        int status = parsed.getVersion();
        Logger3.debug("GidHelper", "Post: http response gid status:" + status);

        boolean completed = true;
        switch (status) {
            case 1:
            case 2:
                saveGid(parsed);
                Logger3.debug("GidHelper", "Post: updated local info:" + parsed.toString());
                completed = true;
                break;
            case 100: {
                // With retryCount at 1, the first 100 drops it to 0 and posts once more; a second
                // 100 gives -1 and stops with completed true. The nested call's result becomes
                // this call's result.
                retryCount--;
                if (retryCount < 0) {
                    Logger3.info("GidHelper", "Post: server error, do stop.");
                } else {
                    Logger3.info("GidHelper", "Post: server error, try again with count:" + retryCount);
                    completed = postGidRequest();
                }
            }
            break;
            case 202:
                // Clears the stored record and returns false, so the rerun sees no gid in
                // needsUpdate and requests a new one.
                saveGid(null);
                completed = false; // try again.
                Logger3.info("GidHelper", "Post: cleared local info and try again.");
                break;

            default:
                Logger3.error("GidHelper", "Post: other error, do self~~");
                completed = true;
                break;
        }

        return completed;
    }

    /**
     * A null info stores null, removing the record, and passes null to the callback.
     */
    private void saveGid(GidInfo info) {
        String infoJson = null;

        if (info != null) {
            infoJson = info.toJson();
        }

        final TeemoContext appContext = this.appContext;
        final StorageManager storageManager = appContext.getPrefs();

        storageManager.put(PrefKey.gid, infoJson);
        // Forces the next loadGidInfo to reparse what was just written.
        cachedGidRef = null;

        ProviderTypes.ProviderCallback callback =
                appContext.getProviderCallback();
        if (callback != null) {
            callback.onResult(info);
        }
    }

    private void runUpdate() {
        boolean prepared = prepareGid();

        if (!prepared) {
            Logger3.error("GidHelper", "Gid prepare Failed.");
            return;
        }

        if (needsUpdate()) {
            boolean completed = postGidRequest();
            // The first incomplete post reruns updateTask, repeating prepareGid, needsUpdate and
            // the post; a second incomplete post is only logged.
            if (!completed && !secondRefresh) {
                Logger3.error("GidHelper", "Gid update Failed! try the second refresh.");
                secondRefresh = true;
                updateTask.run();
            } else if (!completed) {
                Logger3.error("GidHelper", "Gid second refresh failed.");
            } else {
                Logger3.info("GidHelper", "Gid update completed.");
            }
        } else {
            Logger3.info("GidHelper", "Gid need not update on check.");
        }
    }
}
