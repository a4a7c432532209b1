/*
 * Reads stored events older than a fixed upper time bound and encodes each one through
 * ProtoWriter. Each toBytes call packs up to Byte.MAX_VALUE of these records into one byte array.
 * Rows of type -101 and -102 are session markers: they are not encoded, but they set or clear the
 * session string written into the events that follow them. Each toBytes first calls flush, which
 * deletes the rows the previous batch read, so repeated toBytes calls step through the table batch
 * by batch. Device details come from each row's device_info JSON, while the app key, signature,
 * package and resolution are fixed at construction.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventDataAssembler implements BinarySource {

    /**
     * Counts toBytes calls. The eighth and every later call return null, so one assembler yields
     * at most seven batches.
     */
    private int buildCount = 0;
    private final TeemoContext config;
    /**
     * Only rows whose time is strictly below this value are read.
     */
    private final long upperBoundTime;

    private final String packageName;
    private final String appKey;
    private final String appSign;
    private final String resolution;

    /**
     * Highest non-marker _id read in the current batch. Zero means no events are pending deletion,
     * which is what flush checks.
     */
    private long lastEventId;
    /**
     * Id of the last start marker row read. flush removes it from the delete list, but earlier
     * start markers read in the same batch are deleted along with the events.
     */
    private long ignoredStartId;
    /**
     * Id of the last stop marker row read. It is excluded from deletion in the same way as
     * ignoredStartId.
     */
    private long ignoredStopId;
    /**
     * Row ids the last batch read. A batch stops at Byte.MAX_VALUE rows, and rows come in time
     * order, not _id order, so only these rows are deleted.
     */
    private final List<String> batchIds = new ArrayList<>();

    EventDataAssembler(long maxTime, TeemoContext teemo) {
        config = teemo;
        upperBoundTime = maxTime;

        appKey = teemo.getAppKey();
        Context context = teemo.getAppContext();
        appSign = AppInfo.getSignatureHash(context);
        packageName = context.getPackageName();
        resolution = DeviceInfo2.DisplayInfo.getScreenResolution(context);

        String sdkType = "Android";
        String osType = "Android";
        Logger3.debugFormat("EventDataAssembler",
                "DataAssembler with AppKey[%s] AppSign[%s] Package[%s] Resolution[%s] OSType[%s] SDKType[%s]",
                appKey, appSign, packageName, resolution, osType, sdkType);
    }

    @Override
    public void flush() {
        // Deletes the rows the last batch read except the two marker rows, then clears the mark so
        // a second flush does nothing.
        if (lastEventId != 0) {
            batchIds.remove(String.valueOf(ignoredStartId));
            batchIds.remove(String.valueOf(ignoredStopId));
            // Builds one placeholder per id; for example, three ids give "_id IN (?,?,?)". A
            // nonzero lastEventId means at least one non-marker id remains, so the list is never
            // empty here.
            StringBuilder where = new StringBuilder("_id IN (?");
            for (int i = 1; i < batchIds.size(); i++) {
                where.append(",?");
            }
            EventReporter.deleteEvents(config.getAppContext(), where.append(')').toString(),
                    batchIds.toArray(new String[0]));
            lastEventId = 0;
        }
        // Cleared even when nothing was deleted, so ids from a marker-only batch are not carried
        // into the next batch.
        batchIds.clear();
    }

    @Override
    public byte[] toBytes() {

        byte[] buffer = null;

        // Flushing first deletes the previous batch's rows, so this query does not read them
        // again.
        flush();
        if (++buildCount >= 8) {
            Logger3.warn("EventDataAssembler", "BuildOnceData count is maximum number of MAX_BUILD_COUNT.");
            return buffer;
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        String[] columns = new String[]{"_id", "event_id", "event_type", "event_source", "time", "duration", "params",
                "device_info"};
        String where = "time < ?";
        String[] whereArgs = new String[]{String.valueOf(upperBoundTime)};
        String orderBy = "time ASC";
        Cursor c = EventReporter.queryEvents(config.getAppContext(), columns, where, whereArgs, orderBy);
        if (c != null) {
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                int size = writeRows(c, byteArrayOutputStream);
                Logger3.info("EventDataAssembler", "Build upload size:" + size);
                // An empty result, including a batch that held only marker rows, returns null.
                if (size == 0) {
                    return buffer;
                }
                // The one-byte header holds the row count cast to byte; writeRows stops at
                // Byte.MAX_VALUE rows so the count fits. The array is sized as the body plus one
                // byte for that header.
                ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[byteArrayOutputStream.size() + 1]);
                // For example, three records of 40, 52 and 60 bytes are framed to 158 bytes,
                // giving a 159-byte array whose first byte is 3.
                byteBuffer.put((byte) size);
                byteBuffer.put(byteArrayOutputStream.toByteArray());
                buffer = byteBuffer.array();
            } catch (Exception e) {
                Logger3.error("EventDataAssembler", "Failed buildOnceData:" + e.getMessage());
            } finally {
                c.close();
                IoUtils2.close(byteArrayOutputStream);
            }
        }

        return buffer;
    }

    /**
     * Reads rows until Byte.MAX_VALUE records have been encoded or the cursor ends, appending each
     * one to sourceStream as a length-framed record, and returns the number encoded. Marker rows
     * do not count toward the limit, so one batch can read more than 127 rows.
     */
    private int writeRows(Cursor c, ByteArrayOutputStream sourceStream) {

        int count = 0;
        // Session starts as null, so events read before any start marker in this batch carry no
        // session, even if a start marker was read in an earlier batch.
        String session = null;
        // One record and one scratch stream are reused for every row.
        EventRecord model = new EventRecord();
        ByteArrayOutputStream subStream = new ByteArrayOutputStream();

        while (count < Byte.MAX_VALUE && c.moveToNext()) {

            long rid = c.getLong(0);
            // Every row id read, markers included, is recorded so that flush deletes exactly this
            // batch.
            batchIds.add(String.valueOf(rid));
            String eid = c.getString(1);
            int type = c.getInt(2);

            // Start marker: its event id becomes the session of the following events
            if (type == -101) {
                ignoredStartId = rid;
                session = eid;
                continue;
            }

            // Stop marker: ends the current session
            if (type == -102) {
                session = null;
                ignoredStopId = rid;
                continue;
            }

            int source = c.getInt(3);

            long time = c.getLong(4);
            long duration = c.getLong(5);
            String params = c.getString(6);
            String deviceInfo = c.getString(7);

            // Only non-marker rows raise lastEventId, because the marker branches continue before
            // this point.
            if (rid > lastEventId) {
                lastEventId = rid;
            }

            model.id = rid;
            model.eventId = eid;
            model.eventType = type;
            model.eventSource = source;
            model.time = time;
            model.duration = duration;
            model.params = params;
            model.deviceInfo = deviceInfo;
            model.session = session;
            Logger3.debugFormat("EventDataAssembler", "Assembler:%s", model);

            encodeRecord(subStream, model);
            appendFramed(sourceStream, subStream);

            count++;
        }

        IoUtils2.close(subStream);

        return count;
    }

    /**
     * Writes a two-byte big-endian length followed by the record bytes. For example, a 300-byte
     * record is preceded by 0x01 0x2C.
     */
    private void appendFramed(ByteArrayOutputStream buffer, ByteArrayOutputStream subBuffer) {
        byte[] buf = new byte[subBuffer.size() + 2];
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.putShort((short) subBuffer.size());
        bb.put(subBuffer.toByteArray());
        try {
            buffer.write(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one event as a fixed sequence of unnamed fields, so the order of the calls below is
     * the record layout.
     */
    private void encodeRecord(ByteArrayOutputStream stream, EventRecord model) {
        // Resetting drops the previous record's bytes, because writeRows passes the same scratch
        // stream for every row.
        stream.reset();
        ProtoWriterFactory factory = ProtoWriterFactory.getInstance();
        ProtoWriter appEventBuf = factory.newWriter(stream, null);

        try {
            appEventBuf.writeString(model.eventId);                             // event_id
            appEventBuf.writeInt(model.eventType);                              // event_type
            appEventBuf.writeInt(model.eventSource);                            // event_source
            appEventBuf.writeLong(model.time);                                  // time
            writeOptionalPackage(appEventBuf, model.eventId, model.eventType, model.params); // params
            writeOptionalString(appEventBuf, model.session);                    // session
            writeOptionalLong(appEventBuf, model.duration);                     // duration
            appEventBuf.writeString(appKey);                                    // app_key

            // Every device field below reads from this one parsed object, and each lookup supplies
            // its own default for a missing key.
            JsonUtil.JsonAccessor deviceBuffer = JsonUtil.parse(model.deviceInfo != null ? model.deviceInfo : "");
            appEventBuf.writeString(deviceBuffer.optString("app_version", "")); // app_version
            // sdk_type and os_type are written as constants rather than read from device_info.
            appEventBuf.writeString("Android");                                 // sdk_type
            appEventBuf.writeString(deviceBuffer.optString("sdk_version", "")); // sdk_version
            appEventBuf.writeString(deviceBuffer.optString("device_model", "")); // device_model
            appEventBuf.writeString(resolution);                                // resolution
            appEventBuf.writeString(deviceBuffer.optString("channel", ""));     // channel
            appEventBuf.writeString(deviceBuffer.optString("carrier", ""));     // carrier
            appEventBuf.writeString(deviceBuffer.optString("network", ""));     // network
            appEventBuf.writeString("Android");                                 // os_type
            appEventBuf.writeString(deviceBuffer.optString("os_version", "")); // os_version
            appEventBuf.writeString(deviceBuffer.optString("language", "")); // language
            appEventBuf.writeInt(deviceBuffer.optInt("is_root", 2));              // is_root
            writeOptionalString(appEventBuf, deviceBuffer.optString("uid", null));        // uid
            writeOptionalString(appEventBuf, deviceBuffer.optString("timezone", null));   // timezone
            // Latitude and longitude default to 0. writeOptionalDouble writes 0, like any value
            // not above zero, as absent.
            writeOptionalDouble(appEventBuf, deviceBuffer.optDouble("latitude", 0));    // latitude
            writeOptionalDouble(appEventBuf, deviceBuffer.optDouble("longitude", 0));   // longitude
            writeOptionalString(appEventBuf, appSign);                                    // app_signature
            writeOptionalString(appEventBuf, packageName);                                // package_name
            writeOptionalString(appEventBuf, deviceBuffer.optString("imei", null));       // imei
            writeOptionalString(appEventBuf, deviceBuffer.optString("current_imei", null)); // current_imei
            writeOptionalString(appEventBuf, deviceBuffer.optString("iccid", null));      // iccid
            writeOptionalString(appEventBuf, deviceBuffer.optString("current_iccid", null)); // current_iccid
            writeOptionalString(appEventBuf, deviceBuffer.optString("mac_addr", null));   // mac
            writeOptionalString(appEventBuf, deviceBuffer.optString("android_id", null)); // android_id
            writeOptionalString(appEventBuf, deviceBuffer.optString("current_android_id", null)); // current_android_id
            writeOptionalString(appEventBuf, deviceBuffer.optString("advertising_id", null)); // advertising_id
            writeOptionalString(appEventBuf, deviceBuffer.optString("current_advertising_id", null)); // current_advertising_id
            writeOptionalString(appEventBuf, deviceBuffer.optString("pseudo_unique_id", null)); // pseudo_unique_id
            writeOptionalString(appEventBuf, deviceBuffer.optString("hardware_serial_number", null)); // hardware_serial_number
            writeOptionalString(appEventBuf, deviceBuffer.optString("gid", null)); // gid
            writeOptionalString(appEventBuf, deviceBuffer.optString("gid_status", null)); // gid_status
            writeOptionalString(appEventBuf, deviceBuffer.optString("imsi", null)); // imsi

            // ab_codes is read as a string and parsed by writeIntArray; for example, "[3, 7]"
            // becomes {3, 7}.
            writeIntArray(appEventBuf, deviceBuffer.optString("ab_codes", null));

            writeStringMap(appEventBuf, deviceBuffer.optString("cpu_info", null));
            writeStringMap(appEventBuf, deviceBuffer.optString("ram_info", null));
            writeStringMap(appEventBuf, deviceBuffer.optString("rom_info", null));
            writeStringMap(appEventBuf, deviceBuffer.optString("sd_card_info", null));
            writeStringMap(appEventBuf, deviceBuffer.optString("battery_info", null));
            writeStringMap(appEventBuf, deviceBuffer.optString("camera_info", null));
            appEventBuf.writeString(deviceBuffer.optString("brand", "")); // brand

            // ab_info is the last field. The flush that follows is called so that any bytes the
            // writer still holds reach stream before appendFramed reads its size.
            writeAbCodes(appEventBuf, deviceBuffer.optString("ab_info", null));

            appEventBuf.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * params are written as a string map only for positive event types. Zero or negative types
     * write the absent tag 0 whatever params holds.
     */
    private static void writeOptionalPackage(ProtoWriter appEventBuf, String enventId, int eventType, String params) throws IOException {
        if (eventType > 0) {
            writeStringMap(appEventBuf, params);
        } else {
            appEventBuf.writeTag(0);
        }
    }

    /**
     * Tag 0 marks an absent value and tag 1 comes before a present one. Null and empty strings are
     * both written as absent.
     */
    private static void writeOptionalString(ProtoWriter appEventBuf, String inputStr) throws IOException {
        if (TextUtils.isEmpty(inputStr)) {
            appEventBuf.writeTag(0);
        } else {
            appEventBuf.writeTag(1);
            appEventBuf.writeString(inputStr);
        }
    }

    /**
     * Zero and negative values are absent, so a zero duration is not sent.
     */
    private static void writeOptionalLong(ProtoWriter appEventBuf, long inputNum) throws IOException {
        if (inputNum <= 0) {
            appEventBuf.writeTag(0);
        } else {
            appEventBuf.writeTag(1);
            appEventBuf.writeLong(inputNum);
        }
    }

    private static void writeOptionalDouble(ProtoWriter appEventBuf, double inputNum) throws IOException {
        if (inputNum <= 0) {
            appEventBuf.writeTag(0);
        } else {
            appEventBuf.writeTag(1);
            appEventBuf.writeDouble(inputNum);
        }
    }

    /**
     * Strips brackets and spaces, then splits on commas, so "[1, 2, x]" yields {1, 2, 0}: an entry
     * that fails to parse keeps the array default of 0 and is not dropped. "[]" becomes one empty
     * entry, so it writes a one-element array holding 0.
     */
    private static void writeIntArray(ProtoWriter appEventBuf, String params) throws IOException {
        int[] finalValue = null;

        if (!TextUtils.isEmpty(params)) {

            params = params.replace("[", "");
            params = params.replace("]", "");
            params = params.replace(" ", "");

            String[] inputValue = params.split(",");
            if (inputValue.length > 0) {
                finalValue = new int[inputValue.length];

                for (int i = 0; i < inputValue.length; i++) {
                    try {
                        int value = Integer.parseInt(inputValue[i]);
                        finalValue[i] = value;
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
        }

        if (finalValue == null) {
            appEventBuf.writeTag(0);
        } else {
            appEventBuf.writeTag(1);
            appEventBuf.beginArray();
            appEventBuf.writeLength(finalValue.length);
            for (int value : finalValue) {
                appEventBuf.beginElement();
                appEventBuf.writeInt(value);
            }
            appEventBuf.endArray();
        }
    }

    /**
     * When the parsed JSON has keys, writes tag 1, the key count as the map length, and then each
     * key with its string value; for example, {"a":"b"} gives the pair ("a", "b"). Null or empty
     * input, or JSON with no keys, writes tag 0.
     */
    private static void writeStringMap(ProtoWriter appEventBuf, String params) throws IOException {
        JsonUtil.JsonAccessor hash = (TextUtils.isEmpty(params) ? null : JsonUtil.parse(params));

        if (hash != null && hash.toJson().length() > 0) {
            appEventBuf.writeTag(1);
            appEventBuf.beginMap();
            appEventBuf.writeLength(hash.toJson().length());

            Iterator<String> keys = hash.toJson().keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = hash.optString(key, "");
                appEventBuf.beginElement();
                appEventBuf.writeString(key);
                appEventBuf.writeString(value);
            }
            appEventBuf.endMap();
        } else {
            appEventBuf.writeTag(0);
        }
    }

    /**
     * When ab_info has keys, writes tag 1 and its version string, then a nested optional array of
     * (code, count) pairs. For example, {"version":"v2","ab_codes":[{"code":5,"count":1}]} gives
     * tag 1, "v2", tag 1, length 1, then 5 and 1. Entries missing code or count are skipped, and a
     * missing ab_codes array writes the inner tag 0.
     */
    private static void writeAbCodes(ProtoWriter appEventBuf, String abInfo) throws IOException {
        JsonUtil.JsonAccessor hash = (TextUtils.isEmpty(abInfo) ? null : JsonUtil.parse(abInfo));

        if (hash != null && hash.toJson().length() > 0) {
            appEventBuf.writeTag(1);

            String version = hash.optString("version", "");
            appEventBuf.writeString(version);

            List<int[]> abCodes = new ArrayList<int[]>();
            JSONArray arr;
            try {
                arr = hash.toJson().getJSONArray("ab_codes");
                int len = arr.length();
                JSONObject item;
                for (int i = 0; i < len; i++) {
                    try {
                        item = arr.getJSONObject(i);
                        abCodes.add(new int[]{item.getInt("code"), item.getInt("count")});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int size = abCodes.size();
            if (size > 0) {
                appEventBuf.writeTag(1);
                appEventBuf.beginArray();
                appEventBuf.writeLength(size);
                for (int i = 0; i < size; i++) {
                    int[] ret = abCodes.get(i);
                    appEventBuf.beginElement();
                    appEventBuf.writeInt(ret[0]);
                    appEventBuf.writeInt(ret[1]);
                }
                appEventBuf.endArray();
            } else {
                appEventBuf.writeTag(0);
            }

        } else {
            appEventBuf.writeTag(0);
        }
    }

    /**
     * Mutable row holder that writeRows refills for each event before logging and encoding it.
     */
    class EventRecord {

        long id;
        String eventId;
        int eventType;
        int eventSource;
        long time;
        long duration;
        String params;
        String deviceInfo;
        String session;

        private EventRecord() {
        }

        @Override
        public String toString() {
            return "Model{" +
                    "mId=" + id +
                    ", mEventId='" + eventId + '\'' +
                    ", mEventType=" + eventType +
                    ", mEventSource=" + eventSource +
                    ", mTime=" + time +
                    ", mDuration=" + duration +
                    ", mParams='" + params + '\'' +
                    ", mDeviceInfo='" + deviceInfo + '\'' +
                    ", mSession='" + session + '\'' +
                    '}';
        }
    }

}
