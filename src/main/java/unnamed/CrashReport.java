/*
 * Builds an immutable event through the nested builder, whose setters each return the builder so
 * calls can be chained. build passes the builder to the private constructor, which copies its
 * fields. Params collected in a JSONObject become JSON text, and device info is gathered from the
 * TeemoContext instance at the moment of building.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event as it is stored in the events table: name, type, the collector that
 * tracked it (event_source), time, duration, params as JSON and the device info at build time.
 */
public class CrashReport {
    private final String eventId;
    private final int eventType;
    private final int eventSource;
    private final long time;
    private final long duration;
    private final String params;
    private final String deviceInfo;

    /**
     * Builder fields that were never set keep Java defaults: 0 for the numbers and null for the
     * event name.
     */
    private CrashReport(CrashReportBuilder builder) {
        eventId = builder.eventId;
        eventType = builder.eventType;
        eventSource = builder.trackId;
        time = builder.time;
        duration = builder.duration;
        // length counts the keys, so a builder with no params gives null rather than the text of
        // an empty object.
        params = builder.params.length() > 0 ? builder.params.toString() : null;
        TeemoContext teemo = TeemoContext.getInstance();
        // With no TeemoContext instance the device info stays null; otherwise it is collected
        // again on each build.
        deviceInfo = teemo != null ? StringUtil.collectDeviceInfo(teemo.getAppContext()) : null;
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * The source is stored as an int and returned as decimal text, so track id 3 gives "3".
     */
    public String getEventSource() {
        return String.valueOf(eventSource);
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public String getParams() {
        return params;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String toString() {
        // deviceInfo is left out of this text.
        return "CrashReport{" + eventId + ", type=" + eventType + ", source=" + eventSource + ", time=" + time
                + ", duration=" + duration + ", params=" + params + '}';
    }

    public static class CrashReportBuilder {
        private String eventId;
        private int eventType;
        private int trackId;
        private long time;
        private long duration;
        private final JSONObject params = new JSONObject();

        public CrashReportBuilder setEventName(String eventName) {
            eventId = eventName;
            return this;
        }

        public CrashReportBuilder setEventType(int eventType) {
            this.eventType = eventType;
            return this;
        }

        /**
         * The collector that tracked the event (event_source).
         */
        public CrashReportBuilder setTrackId(int trackId) {
            this.trackId = trackId;
            return this;
        }

        public CrashReportBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public CrashReportBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * A repeated name overwrites the earlier value; with Android's JSONObject, a null value
         * removes the name.
         */
        public CrashReportBuilder addParam(String name, String value) {
            try {
                params.put(name, value);
            } catch (JSONException e) {
                // The failure is only logged and the builder is still returned, so a chain of
                // calls goes on without that param.
                Logger3.error("CrashReport", "Failed put param:" + name);
            }
            return this;
        }

        public CrashReport build() {
            return new CrashReport(this);
        }
    }
}
