/*
 * Refreshes a cloud control configuration from a server when events or state entries arrive, at
 * most once per time window. fetchIfDue starts a RefreshThread only when none is running, refresh
 * is permitted and enough time has passed since the last successful request. The thread downloads
 * the JSON, stores it Base64-encoded in preferences and records the request time only on success.
 * The refreshThread field is the sole guard against overlapping refreshes and is cleared when the
 * thread ends.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlRequester implements StateListener, StringEventListener {

    private RefreshThread refreshThread;

    @Override
    public void onEvent(Timestamped<String> event) {
        fetchIfDue();
    }

    @Override
    public void onEnter() {
        fetchIfDue();
    }

    @Override
    public void onExit() {

    }

    private void fetchIfDue() {
        if(refreshThread == null) {
            TeemoContext context = TeemoContext.getInstance();
            if (PermissionHelper.canRefresh(context, "CloudControlRequester")) {
                SharedPreferences prefs = context.getPrefs().getPrefs();
                long lastRequestTime = prefs.getLong("CloudLastRequestTime", 0L);
                long tempTime = System.currentTimeMillis() - lastRequestTime;
                // The window is 5 minutes when a config map exists and 12 hours otherwise; a
                // success 10 minutes ago with a config map gives 600000 ≥ 300000, so a refresh
                // starts. A missing timestamp reads as 0, so the first call qualifies.
                long ttl = context.hasConfigMap() ? 300000L : 43200000L;
                if (tempTime >= ttl) {
                    Logger3.debugFormat("CloudControlRequester", "Request with timeout:[%s, %s]", tempTime, ttl);
                    refreshThread = new RefreshThread();
                    refreshThread.start();
                }
            }
        }
    }

    private boolean fetchAndStore() {
        boolean result = true;
        TeemoContext context = TeemoContext.getInstance();
        String url = context.getCloudControlUrl();
        HttpClient2 client = HttpClientFactory.createForUrl(url);
        HttpClient2.Response2 response = client.get(url);

        // The HTTP status is only logged; any non-empty body is parsed, and an empty or missing
        // body counts as failure.
        if(response.getBody() != null && response.getBody().length > 0) {
            String jsonText = new String(response.getBody());
            int statusCode = response.getCode();

            Logger3.debugFormat("CloudControlRequester", "HttpCode:[%s] Body:%s", statusCode, jsonText);
            JSONObject json;
            try {
                json = new JSONObject(jsonText);
            } catch (JSONException e) {
                return false;
            }
            // The parsed JSON is re-serialised before encoding, so the stored text is the
            // normalised form rather than the raw body.
            String base64Json = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
            context.getPrefs().put(PrefKey.cloudControl, base64Json);
        }else{
            result = false;
        }
        return result;
    }

// ********************************************************************************
// * HELPER CLASSES
// ********************************************************************************

    class RefreshThread extends Thread {

        RefreshThread() {
            CloudControlRequester.this.refreshThread = this;
            setName("Teemo-CloudControlRequester");
        }

        @Override
        public void run() {
            boolean success = fetchAndStore();
            // Only success records the time, so a failed refresh is retried on the next event or
            // state entry.
            if(success) {
                long currentTimeMillis = System.currentTimeMillis();
                TeemoContext.getInstance().getPrefs().getPrefs().edit()
                        .putLong("CloudLastRequestTime", currentTimeMillis).apply();
                Logger3.debug("CloudControlRequester", "Refresh cloud control success.");
            }
            // Cleared last so the next due check can start a new refresh.
            refreshThread = null;
        }
    }

}
