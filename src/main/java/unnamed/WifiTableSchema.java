/*
 * Version 11 step that creates t_wifi with the same definition createTables uses; SessionMigration
 * then adds the trigger that deletes its rows along with their session.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class WifiTableSchema
    implements BaseColumns
{
    public static void createWifiTable(SQLiteDatabase paramSQLiteDatabase)
    {
        paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_wifi(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL, name TEXT DEFAULT NULL, time INTEGER DEFAULT NULL)");
    }
}
