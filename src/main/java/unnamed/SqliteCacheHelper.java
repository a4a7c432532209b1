package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvozo.chaos.SQLBuilder;

/**
 * A database of one table of cached values, read back as T: the subclass says how the table looks
 * and how its rows become a T.
 */
public abstract class SqliteCacheHelper<T> extends SQLiteOpenHelper {
    private final SQLBuilder table;

    public SqliteCacheHelper(Context context, String name, int version) {
        super(context, name, null, version);
        // Called from the constructor, before any field of the subclass is set, so buildTable must
        // not rely on them.
        table = buildTable();
    }

    protected abstract T fromCursor(Cursor cursor);

    protected abstract SQLBuilder buildTable();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(table.toCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops the table and every cached row. Nothing is migrated.
        recreateTable(db);
    }

    protected void recreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table.getTable() + "\"");
        onCreate(db);
    }

    /**
     * The rows whose column holds value, as a T; the cursor is on the first row (if any).
     */
    public T query(String column, String value) {
        // value is bound as an argument; column goes into the SQL text as it is.
        Cursor cursor = getReadableDatabase().query(table.getTable(), null, column + " = ?", new String[]{value},
                null, null, null);
        try {
            // On an empty result, moveToFirst returns false and there is no row, so fromCursor
            // must check for this.
            cursor.moveToFirst();
            return fromCursor(cursor);
        } finally {
            // The cursor is closed once fromCursor returns, so the T must not keep it.
            cursor.close();
        }
    }

    public long insert(ContentValues values) {
        return getWritableDatabase().insert(table.getTable(), null, values);
    }

    public int delete(String column, String value) {
        return getWritableDatabase().delete(table.getTable(), column + " = ?", new String[]{value});
    }
}
