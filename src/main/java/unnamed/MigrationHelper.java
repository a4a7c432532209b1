package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Schema upgrade that keeps rows: the tables of the given DAOs are copied aside, every table is
 * dropped and created anew by the listener, and the columns both versions share are copied back.
 * New NOT NULL columns get 0 (or an empty text). Tables of DAOs not given start empty.
 */
public final class MigrationHelper {
    private static final String TAG = "MigrationHelper";

    public interface MigrationListener {
        void onCreateTables(Database db, boolean ifNotExists);

        void onDropTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, MigrationListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // The table name comes from greenDAO's DaoConfig for that DAO class, not from the
            // class name.
            String table = new DaoConfig(db, daoClass).tablename;
            // A table that does not exist yet, such as one new in this schema, gets no snapshot,
            // so restore later returns early for it.
            if (tableExists(db, table)) {
                // A leftover copy from an earlier interrupted run is dropped first, because the
                // CREATE below would fail if one existed.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "_TEMP\"");
                db.execSQL("CREATE TEMPORARY TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\"");
            }
        }
        // The tables are dropped with IF EXISTS and then created without IF NOT EXISTS.
        listener.onDropTables(db, true);
        listener.onCreateTables(db, false);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            restore(db, new DaoConfig(db, daoClass).tablename);
        }
    }

    private static void restore(Database db, String table) {
        String temp = table + "_TEMP";
        if (!tableExists(db, temp)) {
            return;
        }
        List<String> oldColumns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + temp + "\")", null);
        try {
            while (cursor.moveToNext()) {
                oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        StringBuilder into = new StringBuilder();
        StringBuilder select = new StringBuilder();
        cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                String column = cursor.getString(cursor.getColumnIndex("name"));
                boolean notNull = cursor.getInt(cursor.getColumnIndex("notnull")) == 1;
                String value;
                // Example: old columns A and B, and new columns A, B, C (INTEGER NOT NULL) and D
                // (nullable). This gives INSERT INTO t ("A","B","C") SELECT "A","B",0 FROM t_TEMP.
                // D is left out, and old columns absent from the new table are simply not copied.
                if (oldColumns.contains(column)) {
                    value = "\"" + column + "\"";
                } else if (notNull) {
                    // The declared type must equal "TEXT" exactly to get ''; any other type, such
                    // as VARCHAR or INTEGER, gets 0.
                    value = "TEXT".equals(cursor.getString(cursor.getColumnIndex("type"))) ? "''" : "0";
                } else {
                    continue;
                }
                into.append(into.length() > 0 ? "," : "").append('"').append(column).append('"');
                select.append(select.length() > 0 ? "," : "").append(value);
            }
        } finally {
            cursor.close();
        }
        // If the two versions share no column and there is no new NOT NULL column, nothing is
        // inserted and the table stays empty.
        if (into.length() > 0) {
            db.execSQL("INSERT INTO \"" + table + "\" (" + into + ") SELECT " + select + " FROM \"" + temp + "\"");
        }
        // The snapshot is dropped even when no rows were copied back.
        db.execSQL("DROP TABLE \"" + temp + "\"");
        PartyLog.debug(TAG, "restored " + table);
    }

    private static boolean tableExists(Database db, String table) {
        // Temporary tables are listed in sqlite_temp_master rather than sqlite_master, so both are
        // searched to find the "_TEMP" copies.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM (SELECT name FROM sqlite_master UNION ALL"
                + " SELECT name FROM sqlite_temp_master) WHERE name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
