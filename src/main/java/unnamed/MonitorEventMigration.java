/*
 * Schema steps for t_monitor_event: version 9 creates the table without error_code and version 10
 * adds that column, which together match the definition in createTables.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MonitorEventMigration
    implements BaseColumns
{
    public static void createMonitorEventTable(SQLiteDatabase paramSQLiteDatabase)
    {
        paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_monitor_event(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_key TEXT NOT NULL,sdk_version TEXT NOT NULL,app_version TEXT NOT NULL,network TEXT NOT NULL,carrier TEXT NOT NULL,device_model TEXT NOT NULL,language TEXT NOT NULL,channel TEXT NOT NULL,imei TEXT NOT NULL,android_id TEXT NOT NULL,iccid TEXT NOT NULL,mac_addr TEXT NOT NULL,http_code INTEGER,resp_code TEXT,elapse_time DOUBLE,is_connect INTEGER,type INTEGER NOT NULL,event_id TEXT,time DOUBLE,params TEXT)");
    }

    public static void addMonitorErrorCodeColumn(SQLiteDatabase paramSQLiteDatabase)
    {
        // SQLite accepts a NOT NULL column in ALTER TABLE ADD COLUMN only with a non-null default;
        // existing rows get 0.
        paramSQLiteDatabase.execSQL("ALTER TABLE t_monitor_event ADD COLUMN error_code INTEGER NOT NULL DEFAULT '0'");
    }
}
