/*
 * Reads and writes crash events through the app's own content provider instead of opening the
 * database; only countEvents goes straight to EventDatabase. A CrashReport becomes ContentValues
 * with its empty text fields left out, so an insert falls back to the column defaults for them and
 * an update leaves those columns unchanged. The insert, delete, update and query methods log
 * resolver failures and return -1, 0 or a null cursor instead of throwing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public final class EventReporter {

    public static long insertEvent(Context context, CrashReport event) {
        long row = -1;
        ContentResolver cr = context.getContentResolver();
        try {
            ContentValues values = toContentValues(event);
            Uri uri = cr.insert(getEventsUri(context), values);
            if (uri == null) {
                return row;
            }
            // For a returned URI ending in /events/42 the segments are [events, 42], so get(1)
            // yields "42" and the method returns 42. A URI with too few segments or a non-numeric
            // id throws, and the catch turns that into -1.
            final String rowStr = uri.getPathSegments().get(1);
            return TextUtils.isEmpty(rowStr) ? -1 : Long.parseLong(rowStr);
        } catch (Exception e) {
            Logger3.error("EventStoreManager", e.toString());
            e.printStackTrace();
        }
        return row;
    }

    public static int deleteEvents(Context context, String where, String[] whereArgs) {
        int count = 0;
        ContentResolver cr = context.getContentResolver();
        try {
            Uri uri = getEventsUri(context);
            count = cr.delete(uri, where, whereArgs);
        } catch (Exception e) {
            Logger3.error("EventStoreManager", e.toString());
            e.printStackTrace();
        }
        return count;
    }

    public static int updateEventById(Context context, long id, CrashReport event) {
        String where = "_id=?";
        // The id is bound as a ? argument rather than spliced into the SQL.
        String[] whereArgs = new String[]{String.valueOf(id)};
        return updateEvent(context, event, where, whereArgs);
    }

    public static int updateEvent(Context context, CrashReport event, String where, String[] whereArgs) {
        int count = 0;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = toContentValues(event);
        if (values.size() == 0) {
            Logger3.error("EventStoreManager", "In update method，The contentValues size is zero");
        } else {
            try {
                count = cr.update(getEventsUri(context), values, where, whereArgs);
            } catch (Exception e) {
                Logger3.error("EventStoreManager", e.toString());
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * The caller owns the returned cursor and must close it; it is null when the query throws.
     */
    public static Cursor queryEvents(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            Uri uri = getEventsUri(context);
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Logger3.error("EventStoreManager", e.getMessage());
        }
        return cursor;
    }

    public static long countEvents(Context context, String selection, String[] selectionArgs) {
        EventDatabase db = EventDatabase.getInstance(context);
        SQLiteDatabase readableDatabase = db.getReadableDatabase();
        try {
            // Counts rows of the events table directly; a null selection counts every row.
            return DatabaseUtils.queryNumEntries(readableDatabase, "events", selection, selectionArgs);
        } finally {
            readableDatabase.close();
        }
    }

    /**
     * Worked numbers: with a config map the cap is 30 and (int)(30 * 0.6) = 18 newest events are
     * kept; without one the cap is 500 and (int)(500 * 0.8) = 400 are kept. Once more than the cap
     * exist, every counted event past the newest 18 or 400 by time is deleted, so 31 counted
     * events drop to 18. Under the cap the first condition is false for every row and 0 is
     * returned. LIMIT 100000 is present because SQLite only accepts OFFSET after a LIMIT.
     */
    public static int trimEvents(Context context) {
        boolean hasConfigMap = TeemoContext.getInstance().hasConfigMap();
        int maxCount = 0;
        if (hasConfigMap) {
            maxCount = 30;
        } else {
            maxCount = 500;
        }
        // Deletes the oldest events above the limit; event types -101 and -102 are not counted.
        String where = maxCount + " < (                                                                     \n" +
                "   SELECT COUNT(_id) FROM events                           \n" +
                "   WHERE event_type!=-101\n" +
                "   AND event_type!=-102   \n" +
                ")                                                                                                   \n" +
                "AND _id IN (                                                          \n" +
                "   SELECT _id FROM events                                  \n" +
                "   WHERE event_type!=-101\n" +
                "   AND event_type!=-102   \n" +
                "   ORDER BY time DESC                                                 \n" +
                "   LIMIT 100000 OFFSET " + (int) ((maxCount * (hasConfigMap ? 0.6f : 0.8f))) +
                "                                                             \n)";
        Logger3.debug("EventStoreManager", where);
        return deleteEvents(context, where, null);
    }

    /**
     * Put key/value. Only one parameter is modified per call.
     *
     * @param context The context
     * @param key     The key of parameter
     * @param value   The value of parameter
     */
    public static void putParam(Context context, String key, String value) {
        // A null or empty key sends nothing; a null value is stored as "".
        if (!TextUtils.isEmpty(key)) {
            ContentValues values = new ContentValues(1);
            values.put(key, value == null ? "" : value);
            ContentResolver cr = context.getContentResolver();
            cr.update(getParamsUri(context), values, null, null);
        }
    }

    private static Uri getEventsUri(Context context) {
        String contentAuthority = context.getPackageName() + ".analytics.EventDbProvider";
        return Uri.parse("content://" + contentAuthority + "/events");
    }

    private static Uri getParamsUri(Context context) {
        String contentAuthority = context.getPackageName() + ".analytics.EventDbProvider";
        return Uri.parse("content://" + contentAuthority + "/events/params");
    }

    private static ContentValues toContentValues(CrashReport event) {
        // event_type, time and duration are always put, even when zero. The text fields are put
        // only when non-empty, so null and "" are treated alike.
        ContentValues values = new ContentValues();
        putIfNotEmpty(values, "event_id", event.getEventId());
        putInt(values, "event_type", event.getEventType());
        putIfNotEmpty(values, "event_source", event.getEventSource());
        putLong(values, "time", event.getTime());
        putLong(values, "duration", event.getDuration());
        putIfNotEmpty(values, "params", event.getParams());
        putIfNotEmpty(values, "device_info", event.getDeviceInfo());
        return values;
    }

    private static void putIfNotEmpty(ContentValues values, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(key, value);
        }
    }

    private static void putLong(ContentValues values, String key, long value) {
        values.put(key, value);
    }

    private static void putInt(ContentValues values, String key, int value) {
        values.put(key, value);
    }
}
