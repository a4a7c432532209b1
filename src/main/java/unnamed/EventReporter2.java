/*
 * Static wrapper over Analytics. init configures and starts the client and tags it with a channel.
 * The other methods turn page and event reports into Analytics calls, packing key-value pairs into
 * EventRecord.NameSpec arrays.
 */
package unnamed;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class EventReporter2 {

    public static void init(Application app, String channel, boolean debug) {
        Analytics.setup2(app)
                .setSendEnabled(true)
                .setDebug(false)
                .setLogConsoleLevel(debug ? LogLevel.ERROR : LogLevel.VERBOSE)
                .setLogFileLevel(LogLevel.DEBUG)
                .setBufferSize(273)
                .start5();
        Analytics.setChannel(channel);
    }

    public static void onPageStart(String pageName) {
        Analytics.startPage(pageName);
    }

    public static void onPageEnd(String pageName) {
        Analytics.stopPage(pageName);
    }

    public static void onEvent(String event) {
        Analytics.track(event);
    }

    public static void onEventWithValue(String event, String key, String value) {
        Analytics.trackEvent(event, new EventRecord.NameSpec(key, value));
    }

    public static void onEventWithId(int level, String event, String key, String value) {
        Analytics.trackEventWithLevel(level, 0, event, new EventRecord.NameSpec(key, value));
    }

    /**
     * The array is sized to the map and filled in the map's iteration order; an empty map sends
     * the event with no attributes, and a null map throws NullPointerException.
     */
    public static void onEventWithAttributes(String event, HashMap<String, String> params) {
        EventRecord.NameSpec[] ns = new EventRecord.NameSpec[params.size()];
        int ii = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            ns[ii++] = new EventRecord.NameSpec(entry.getKey(), entry.getValue());
        }
        Analytics.trackEvent(event, ns);
    }

    /**
     * Plain string attributes fill the front of the array and array-valued ones follow, so a key
     * present in both maps is sent twice.
     */
    public static void onEventWithAttributesAndArrays(String event, HashMap<String, String> params, HashMap<String, String[]> strings) {
        EventRecord.NameSpec[] ns = new EventRecord.NameSpec[params.size() + strings.size()];
        int ii = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            ns[ii++] = new EventRecord.NameSpec(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String[]> entry : strings.entrySet()) {
            ns[ii++] = new EventRecord.NameSpec(entry.getKey(), entry.getValue());
        }
        Analytics.trackEvent(event, ns);
    }

}
