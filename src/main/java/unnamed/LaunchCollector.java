/*
 * Builds "app_start" and "app_end" events and inserts them through EventReporter, returning the
 * row id. recordLaunchStart reports first-start, first-install-launch and cold/warm flags, the
 * previous start time, and a source key parsed from the page name. It then saves its own start
 * time, which recordLaunchEnd uses for the duration. The last start time is cached in a field,
 * where -1 means not yet loaded, and persisted in prefs.
 */
package unnamed;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class LaunchCollector implements LaunchRecorder {
    private long lastLaunchStartTime = -1;

    /**
     * Returns true only the first time after the flag is created, then stores false so every later
     * call returns false.
     */
    private boolean isFirstApkLaunch() {
        SharedPreferences prefs = TeemoContext.getInstance().getPrefs().getPrefs();
        boolean apkFirstLaunch = prefs.getBoolean("ApkFirstLaunch", true);
        if (apkFirstLaunch) {
            prefs.edit().putBoolean("ApkFirstLaunch", false).apply();
        }
        return apkFirstLaunch;
    }

    private long getLastLaunchStartTime() {
        // Loaded lazily; if the PrefKey value is 0, it falls back to the raw "LastLaunchStartTime"
        // preference, giving 0 when neither exists.
        if (lastLaunchStartTime == -1) {
            lastLaunchStartTime = TeemoContext.getInstance().getPrefs().get(PrefKey.lastTimeLaunchStarted);
            if (lastLaunchStartTime == 0) {
                StorageManager storageManager = TeemoContext.getInstance().getPrefs();
                lastLaunchStartTime = storageManager.getPrefs().getLong("LastLaunchStartTime", 0);
            }
        }
        return lastLaunchStartTime;
    }

    private void setLastLaunchStartTime(long lastLaunchStartTime) {
        this.lastLaunchStartTime = lastLaunchStartTime;
        TeemoContext.getInstance().getPrefs().put(PrefKey.lastTimeLaunchStarted, lastLaunchStartTime);
    }

    @Override
    public long recordLaunchStart(boolean isColdLaunch, boolean isFirstStart,
                                  long startTime, String source) {
        // Short-circuit: a warm launch does not consume the first-launch flag.
        boolean firstApkLaunch = isColdLaunch && isFirstApkLaunch(); // 是否是首次开始

        String aid = buildLaunchSource(source);

        Logger3.debugFormat("LaunchCollector", "SourceBuild:[%s] to [%s]", source, aid);

        CrashReport report = new CrashReport.CrashReportBuilder()
                .setEventName("app_start")
                .setTime(startTime)
                .setEventType(1)
                .setTrackId(1)
                .addParam("first_start", isFirstStart ? "1" : "0")
                .addParam("first_launch", firstApkLaunch ? "1" : "0")
                .addParam("launch_type", isColdLaunch ? "0" : "1")
                .addParam("last_upload_time", String.valueOf(getLastLaunchStartTime()))
                .addParam("$launch_source", aid)
                .build();

        setLastLaunchStartTime(startTime);

        return EventReporter.insertEvent(TeemoContext.getInstance().getAppContext(), 
                report);
    }

    @Override
    public long recordLaunchEnd(boolean isColdLaunch, long endTime, String source) {
        CrashReport report = new CrashReport.CrashReportBuilder()
                .setEventName("app_end")
                .setDuration(endTime - this.lastLaunchStartTime)
                .setTime(endTime)
                .setEventType(1)
                .setTrackId(1)
                .addParam("end_type", "0")
                .build();
        return EventReporter.insertEvent(TeemoContext.getInstance().getAppContext(), report);
    }

    /**
     * Parses the source as query parameters. An ad source key is returned only when the "data"
     * parameter yields one; all other paths return an empty string.
     */
    private String buildLaunchSource(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        Map<String, String> params = StringUtil2.parseQuery(source);
        if (params.size() == 0) {
            return "";
        }

        String data = params.get("data");
        if (!TextUtils.isEmpty(data)) {
            String aid = LaunchSourceParser.parseSourceFromUri(data);
            if (!TextUtils.isEmpty(aid)) {
                return aid;
            }
        }

        String action = params.get("action");
        if (TextUtils.isEmpty(action)) {
            return "";
        }

        String packageName = params.get("categories");
        boolean isHome = MAIN_ACTION.equals(action)
                && packageName != null
                && packageName.contains(LAUNCHER_CATEGORY);
        if (isHome) {
            return "";
        }

        if (MAIN_ACTION.equals(action)) {
            return "";
        }
        return "";
    }

    private static final String MAIN_ACTION = "android.intent.action.MAIN";
    private static final String LAUNCHER_CATEGORY = "android.intent.category.LAUNCHER";

    static final class LaunchSourceParser {

        static String parseSourceFromUri(String sourceData) {
            String sourceKey = null;
            Uri data = Uri.parse(sourceData);

            if (data != null) {
                String sourceType = data.getQueryParameter("source_type");
                String originApp = data.getQueryParameter("origin_app_key");
                String positionId = data.getQueryParameter("position_id");
                String creativeId = data.getQueryParameter("creative_id");
                // All three of origin_app_key, position_id and creative_id must be non-empty,
                // otherwise null is returned; a missing source_type becomes "0".
                boolean sourceReached = !TextUtils.isEmpty(originApp) && !TextUtils.isEmpty(positionId)
                        && !TextUtils.isEmpty(creativeId);

                if (sourceReached) {
                    if (TextUtils.isEmpty(sourceType)) {
                        sourceType = "0";
                    }
                    sourceKey = buildSourceKey(sourceType, originApp, positionId, creativeId);
                }
            }

            return sourceKey;
        }

        static String buildSourceKey(String sourceType, String originApp,
                                     String positionId, String creativeId) {
            final String delimiter = "";
            StringBuilder sb = new StringBuilder();
            // Parts are joined in fixed order: type, origin app, position, creative.
            sb.append(sourceType).append(delimiter)
                    .append(originApp).append(delimiter)
                    .append(positionId).append(delimiter)
                    .append(creativeId);
            return sb.toString();
        }
    }
}
