/*
 * Steps for t_session: version 8 adds app_version and network, and version 11 adds ab_codes plus
 * the trigger that deletes a session's wifi rows.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SessionMigration
        implements BaseColumns
{
    public static void addSessionVersionColumns(SQLiteDatabase paramSQLiteDatabase)
    {
        paramSQLiteDatabase.execSQL("ALTER TABLE t_session ADD COLUMN app_version TEXT");
        paramSQLiteDatabase.execSQL("ALTER TABLE t_session ADD COLUMN network TEXT");
    }

    public static void addSessionAbCodesAndWifiTrigger(SQLiteDatabase paramSQLiteDatabase)
    {
        paramSQLiteDatabase.execSQL("ALTER TABLE t_session ADD COLUMN ab_codes TEXT");
        // migrate calls this right after createWifiTable, so t_wifi already exists when the
        // trigger that deletes from it is created.
        paramSQLiteDatabase.execSQL("CREATE TRIGGER trigger_auto_delete_wifi AFTER DELETE ON t_session BEGIN DELETE FROM t_wifi WHERE session_id =  OLD.session_id; END");
    }
}
