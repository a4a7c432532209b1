/*
 * Version 8 step that adds event_type to t_event. SQLite needs the non-null default for a NOT NULL
 * column here, and existing rows get '1'.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EventTypeColumnMigration
  implements BaseColumns
{
  public static void addEventTypeColumn(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL("ALTER TABLE t_event ADD COLUMN event_type TEXT NOT NULL DEFAULT '1'");
  }
}
