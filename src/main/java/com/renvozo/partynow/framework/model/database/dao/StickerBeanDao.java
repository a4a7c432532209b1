/*
 * Maps StickerBean objects to rows of the STICKER_BEAN SQLite table through greenDAO's
 * AbstractDao, with the _id column as the key. The column order is fixed in four places that must
 * agree: the Properties ordinals, the CREATE TABLE statement, the bind indices (ordinal plus one)
 * and the cursor offsets (offset plus ordinal). greenDAO calls bindValues to write an entity into
 * an insert or update statement, readEntity to build or refill an entity from a cursor row, and
 * updateKeyAfterInsert to store the new row id in the entity.
 */
package com.renvozo.partynow.framework.model.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.renvozo.partynow.framework.model.bean.StickerBean;
import unnamed.DaoSession;

/**
 * DAO for table "STICKER_BEAN".
 */
public class StickerBeanDao extends AbstractDao<StickerBean, Long> {

    /**
     * Table name used by greenDAO's generated SQL; it must match the quoted name in createTable
     * and dropTable.
     */
    public static final String TABLENAME = "STICKER_BEAN";

    /**
     * Properties of entity StickerBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make this the primary key column; its ordinal is also its
         * cursor offset and one less than its bind index.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Separate from _id: a nullable Integer stored in the ID column, not the row key.
         */
        public final static Property Id = new Property(1, Integer.class, "id", false, "ID");
        public final static Property IsOffline = new Property(2, Boolean.class, "isOffline", false, "IS_OFFLINE");
        public final static Property IsUnziped = new Property(3, Boolean.class, "isUnziped", false, "IS_UNZIPED");
        public final static Property Number = new Property(4, String.class, "number", false, "NUMBER");
        public final static Property Cover_url = new Property(5, String.class, "cover_url", false, "COVER_URL");
        public final static Property Paster_url = new Property(6, String.class, "paster_url", false, "PASTER_URL");
        /**
         * Primitive int properties map to NOT NULL columns, so both bind methods always bind them
         * and readEntity reads them without a null check. Changing one to a boxed type also means
         * changing its column and both bind methods.
         */
        public final static Property Sort = new Property(7, int.class, "sort", false, "SORT");
        public final static Property Is_gps = new Property(8, int.class, "is_gps", false, "IS_GPS");
        public final static Property Min_version = new Property(9, int.class, "min_version", false, "MIN_VERSION");
        public final static Property TaskId = new Property(10, int.class, "taskId", false, "TASK_ID");
    }

    public StickerBeanDao(DaoConfig config) {
        super(config);
    }

    public StickerBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"STICKER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: _id
                "\"ID\" INTEGER," + // 1: id
                "\"IS_OFFLINE\" INTEGER," + // 2: isOffline
                "\"IS_UNZIPED\" INTEGER," + // 3: isUnziped
                "\"NUMBER\" TEXT," + // 4: number
                "\"COVER_URL\" TEXT," + // 5: cover_url
                "\"PASTER_URL\" TEXT," + // 6: paster_url
                "\"SORT\" INTEGER NOT NULL," + // 7: sort
                "\"IS_GPS\" INTEGER NOT NULL," + // 8: is_gps
                "\"MIN_VERSION\" INTEGER NOT NULL," + // 9: min_version
                "\"TASK_ID\" INTEGER NOT NULL);"); // 10: taskId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STICKER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StickerBean entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Clearing first makes each skipped column NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        // A null _id is left unbound, so the insert writes NULL and SQLite picks the next
        // AUTOINCREMENT row id.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        // Booleans are stored as 1 or 0; a null Boolean stays NULL, which readEntity turns back
        // into null.
        Boolean isOffline = entity.getIsOffline();
        if (isOffline != null) {
            stmt.bindLong(3, isOffline ? 1L : 0L);
        }

        Boolean isUnziped = entity.getIsUnziped();
        if (isUnziped != null) {
            stmt.bindLong(4, isUnziped ? 1L : 0L);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(5, number);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(6, cover_url);
        }

        String paster_url = entity.getPaster_url();
        if (paster_url != null) {
            stmt.bindString(7, paster_url);
        }
        // The NOT NULL columns are always bound, each at its ordinal plus one; for example, sort
        // has ordinal 7 and binds at index 8.
        stmt.bindLong(8, entity.getSort());
        stmt.bindLong(9, entity.getIs_gps());
        stmt.bindLong(10, entity.getMin_version());
        stmt.bindLong(11, entity.getTaskId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StickerBean entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; when
        // a column changes, both must be edited together.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        Boolean isOffline = entity.getIsOffline();
        if (isOffline != null) {
            stmt.bindLong(3, isOffline ? 1L : 0L);
        }

        Boolean isUnziped = entity.getIsUnziped();
        if (isUnziped != null) {
            stmt.bindLong(4, isUnziped ? 1L : 0L);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(5, number);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(6, cover_url);
        }

        String paster_url = entity.getPaster_url();
        if (paster_url != null) {
            stmt.bindString(7, paster_url);
        }
        stmt.bindLong(8, entity.getSort());
        stmt.bindLong(9, entity.getIs_gps());
        stmt.bindLong(10, entity.getMin_version());
        stmt.bindLong(11, entity.getTaskId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset plus ordinal 0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StickerBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, and each is read at offset plus ordinal so
        // the entity can start partway through a wider row. Boolean columns go through getShort !=
        // 0: 1 gives true, 0 gives false, and NULL gives null.
        StickerBean entity = new StickerBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isOffline
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isUnziped
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // number
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // paster_url
            cursor.getInt(offset + 7), // sort
            cursor.getInt(offset + 8), // is_gps
            cursor.getInt(offset + 9), // min_version
            cursor.getInt(offset + 10) // taskId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StickerBean entity, int offset) {
        // Refills an existing entity in place, overwriting every field; nullable fields become
        // null when their column is NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setIsOffline(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsUnziped(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPaster_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSort(cursor.getInt(offset + 7));
        entity.setIs_gps(cursor.getInt(offset + 8));
        entity.setMin_version(cursor.getInt(offset + 9));
        entity.setTaskId(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(StickerBean entity, long rowId) {
        // The row id returned by the insert becomes the entity's _id; for example, rowId 42 sets
        // _id to 42 and is returned as the key.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StickerBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StickerBean entity) {
        // True once _id is set, whether by the caller, by an insert or by reading the row.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on these entities.
        return true;
    }

}
