/*
 * Wraps an org.json JSONObject in a fluent accessor whose setters and getters never throw
 * JSONException. parse falls back to an empty object on invalid text. Setters log failures through
 * logPutFailure and return the same accessor for chaining; getters return the caller's fallback
 * when a lookup throws. Writes go straight into the wrapped object, which toJson returns as is.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JsonAccessor parse(String jsonText) {
        JSONObject json;
        try {
            json = new JSONObject(jsonText);
        } catch (JSONException e) {
            // Invalid text yields an empty object, which callers cannot tell apart from "{}".
            json = new JSONObject();
        }
        return wrap(json);
    }

    public static JsonAccessor wrap(JSONObject json) {
        return new JsonWrapper(json);
    }

    public interface JsonAccessor {

        JsonAccessor putBoolean(String key, boolean b);

        JsonAccessor putDouble(String key, double d);

        JsonAccessor putInt(String key, int i);

        JsonAccessor putLong(String key, long l);

        JsonAccessor putString(String key, String str);

        JsonAccessor putJson(String key, JSONObject jsonObject);

        JSONObject toJson();

        double optDouble(String key, double fallback);

        boolean optBoolean(String key, boolean fallback);

        int optInt(String key, int fallback);

        long optLong(String key, long fallback);

        String optString(String key, String fallback);
    }

    private static void logPutFailure(String key, Object value) {
        // Only logs, so a failed put leaves the object unchanged and the chain continues.
        Logger3.errorFormat("JsonUtil", "Failed put json: %s = %s ", key, value);
    }

    static class JsonWrapper implements JsonAccessor {

        /**
         * Holds the object passed in, so changes made through either reference are visible to the
         * other.
         */
        private JSONObject json;

        JsonWrapper(JSONObject json) {
            this.json = json;
        }

        @Override
        public JsonAccessor putBoolean(String key, boolean b) {
            try {
                json.put(key, b);
            } catch (JSONException e) {
                logPutFailure(key, b);
            }
            return this;
        }

        @Override
        public JsonAccessor putDouble(String key, double d) {
            try {
                // org.json rejects NaN and infinite doubles with JSONException, which lands here.
                json.put(key, d);
            } catch (JSONException e) {
                logPutFailure(key, d);
            }
            return this;
        }

        @Override
        public JsonAccessor putInt(String key, int i) {
            try {
                json.put(key, i);
            } catch (JSONException e) {
                logPutFailure(key, i);
            }
            return this;
        }

        @Override
        public JsonAccessor putLong(String key, long l) {
            try {
                json.put(key, l);
            } catch (JSONException e) {
                logPutFailure(key, l);
            }
            return this;
        }

        public JsonAccessor putString(String key, String str) {
            // A null string is stored as "", so the key is still created with an empty value.
            str = str == null ? "" : str;
            try {
                json.put(key, str);
            } catch (JSONException e) {
                logPutFailure(key, str);
            }
            return this;
        }

        public JsonAccessor putJson(String key, JSONObject jsonObject) {
            try {
                json.put(key, jsonObject);
            } catch (JSONException e) {
                logPutFailure(key, jsonObject);
            }
            return this;
        }

        public String optString(String key, String fallback) {
            String val = fallback;
            try {
                // The fallback is returned only when getString throws, such as for a missing key.
                val = json.getString(key);
            } catch (JSONException e) {}
            return val;
        }

        public int optInt(String key, int fallback) {
            int val = fallback;
            try {
                // getInt throws for a missing key or a value it cannot turn into a number, giving
                // the fallback: {"n":"x"} with fallback 5 returns 5.
                val = json.getInt(key);
            } catch (JSONException e) {
            }
            return val;
        }

        public long optLong(String key, long fallback) {
            long val = fallback;
            try {
                val = json.getLong(key);
            } catch (JSONException e) {
            }
            return val;
        }

        @Override
        public boolean optBoolean(String key, boolean fallback) {
            boolean val = fallback;
            try {
                val = json.getBoolean(key);
            } catch (JSONException e) {
            }
            return val;
        }

        @Override
        public double optDouble(String key, double fallback) {
            double val = fallback;
            try {
                val = json.getDouble(key);
            } catch (JSONException e) {
            }
            return val;
        }

        @Override
        public JSONObject toJson() {
            // Returns the live object, so later puts show up in it.
            return json;
        }
    }
}
