/*
 * Version 12 step that adds the nullable source column to t_launch; rows already present get NULL.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class LaunchSourceMigration
    implements BaseColumns
{
    public static void addLaunchSourceColumn(SQLiteDatabase paramSQLiteDatabase)
    {
        paramSQLiteDatabase.execSQL("ALTER TABLE t_launch ADD COLUMN source TEXT");
    }
}
