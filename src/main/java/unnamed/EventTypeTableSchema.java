/*
 * Version 8 step that creates t_event_type with the same definition createTables uses; IF NOT
 * EXISTS leaves an existing table untouched.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EventTypeTableSchema implements BaseColumns
{
  public static void createEventTypeTable(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_event_type(_id INTEGER PRIMARY KEY AUTOINCREMENT,event_id TEXT NOT NULL)");
  }
}
