package unnamed;

import android.net.Uri;

import com.renvozo.library.analytics.EventType;

import java.util.Map;

/**
 * What AnalyticsService does with each message from a client: passes it on to the analytics SDK
 * of this process.
 */
public final class AnalyticsAgent {

    /**
     * type null counts as EventType.ACTION; params may be null.
     */
    public static void logEvent(String eventName, EventType type, Map<String, String> params) {
        // One slot for each entry; null params give an empty array.
        EventRecord.NameSpec[] specs = new EventRecord.NameSpec[params == null ? 0 : params.size()];
        int i = 0;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                specs[i++] = new EventRecord.NameSpec(entry.getKey(), entry.getValue());
            }
        }
        // toString must give the type's numeric code, or parseInt throws NumberFormatException.
        int level = Integer.parseInt((type != null ? type : EventType.ACTION).toString());
        Analytics.trackEventWithLevel(level, 0, eventName, specs);
    }

    public static void onPageStart(String pageId) {
        Analytics.startPage(pageId);
    }

    public static void onPageEnd(String pageId) {
        Analytics.stopPage(pageId);
    }

    public static void onUserLogin(String userId) {
        Analytics.setUserId(userId);
    }

    public static void onUserLogout() {
        // Logout clears the uid common field by setting it to null.
        Analytics.setUserId(null);
    }

    /**
     * The client came to the foreground: notified as the activity task provider does (key 102),
     * so stored events are uploaded at once.
     */
    public static void onActivityActivated() {
        notifyAppState(102);
    }

    public static void onActivityDeactivated() {
        // Backgrounding and termination send the same notice, 103.
        notifyAppState(103);
    }

    public static void onTerminated() {
        notifyAppState(103);
    }

    /**
     * GidHelper refreshes the gid when one is due (it also throttles the forced requests); the
     * argument names the caller. The device's activation is its gid.
     */
    public static void requestGid(String caller) {
        Logger3.debug("AnalyticsAgent", "Request gid for:" + caller);
        GidHelper.refreshGid(TeemoContext.getInstance());
    }

    public static void forceRequestGid(String caller) {
        // Forced and activation requests take the same path; GidHelper decides whether a request
        // is made.
        requestGid(caller);
    }

    public static void forceUpdateActivate() {
        requestGid(null);
    }

    private static void notifyAppState(int key) {
        // Needs start5() to have run, or teemo is null here and this throws NullPointerException.
        TeemoContext teemo = TeemoContext.getInstance();
        Uri uri = Uri.parse(ProviderUris.buildUri(teemo.getAppContext(), "notify")).buildUpon()
                .appendQueryParameter("key", String.valueOf(key)).build();
        // Observers of the notify URI get the key as a query parameter, e.g. notify?key=102.
        teemo.getAppContext().getContentResolver().notifyChange(uri, null);
    }
}
