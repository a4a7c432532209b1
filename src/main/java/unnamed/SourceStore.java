/*
 * Each entry is one JSON string in a private preferences file, keyed by the cache key and holding
 * url, length and mime; get parses it back, put overwrites it and invalidate drops it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers each video's length and mime type (by cache key) across runs, so a cached video is
 * served without asking its server again.
 */
public class SourceStore {
    private final SharedPreferences prefs;

    public SourceStore(Context context) {
        prefs = context.getSharedPreferences("video_cache_sources", Context.MODE_PRIVATE);
    }

    public SourceInfo get(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // length is required, so an entry without it reads as absent; url and mime are
            // optional, and mime defaults to null.
            return new SourceInfo(key, obj.optString("url"), obj.getInt("length"), obj.optString("mime", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public void put(String key, SourceInfo info) {
        try {
            JSONObject obj = new JSONObject().put("url", info.url).put("length", info.length).put("mime", info.mime);
            // apply writes in the background, so the entry may be lost if the process dies right
            // after.
            prefs.edit().putString(key, obj.toString()).apply();
        } catch (JSONException e) {
            PartyLog.warnWithTrace("SourceStore", e);
        }
    }

    public void invalidate(String key) {
        prefs.edit().remove(key).apply();
    }
}
