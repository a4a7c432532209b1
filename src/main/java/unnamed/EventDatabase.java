/*
 * Keeps one process-wide SQLite helper for the events store. It is created on the first
 * getInstance call and shared by every later caller, and the context given to later calls is not
 * used. The helper creates the events table at schema version 1 and does nothing on upgrade. On
 * downgrade it drops every user table and recreates the schema.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class EventDatabase {
    private static EventDatabase instance;
    private final EventDbHelper helper;

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build a
     * helper over the same database file.
     */
    public static synchronized EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context, "teemo.db");
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    private EventDatabase(Context context, String name) {
        helper = new EventDbHelper(context, name, null, 1);
    }

    class EventDbHelper extends SQLiteOpenHelper {
        EventDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE events (" +
                            " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "event_id TEXT NOT NULL DEFAULT '', " +
                            "event_type INTEGER NOT NULL DEFAULT 0, " +
                            "event_source TEXT NOT NULL DEFAULT 0, " +
                            "time INTEGER NOT NULL DEFAULT 0, " +
                            "duration INTEGER NOT NULL DEFAULT 0, " +
                            "params TEXT NOT NULL DEFAULT '', " +
                            "device_info TEXT NOT NULL DEFAULT '' " +
                            ");"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The table names are all collected and the cursor closed before any DROP runs, so the
            // schema does not change while sqlite_master is still being read.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            List<String> tables = new ArrayList<String>();
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
            c.close();
            for (String table : tables) {
                // SQLite and the Android framework own these tables, such as sqlite_sequence for
                // the AUTOINCREMENT key and android_metadata, so they are left in place.
                if (table.startsWith("sqlite_") || table.startsWith("android_")) {
                    continue;
                }
                db.execSQL("DROP TABLE IF EXISTS " + table);
                Logger3.info("EventDatabaseHelper", "Clear database with:" + table);
            }
            // After the drops this leaves an empty events table with the version 1 layout.
            onCreate(db);
        }
    }
}
