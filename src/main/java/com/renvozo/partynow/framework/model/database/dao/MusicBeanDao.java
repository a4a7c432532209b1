/*
 * Maps MusicBean objects to the MUSIC_BEAN SQLite table for greenDAO's AbstractDao, which uses
 * these overrides to create or drop the table, bind a bean into insert and update statements and
 * rebuild beans from cursor rows. One column order links the Properties ordinals, the createTable
 * columns, the 1-based bind indexes and the offset reads. Wrapper fields, including the
 * three-state isOffline flag, are skipped when null and read through isNull checks. min_version
 * and taskId are primitives in NOT NULL columns, bound and read with no null check.
 */
package com.renvozo.partynow.framework.model.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import unnamed.DaoSession;

/**
 * DAO for table "MUSIC_BEAN".
 */
public class MusicBeanDao extends AbstractDao<MusicBean, Long> {

    public static final String TABLENAME = "MUSIC_BEAN";

    /**
     * Properties of entity MusicBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only key property, mapped to the _id rowid alias; music_id below is a separate,
         * non-key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Music_id = new Property(1, Integer.class, "music_id", false, "MUSIC_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Category = new Property(3, String.class, "category", false, "CATEGORY");
        public final static Property Music_number = new Property(4, String.class, "music_number", false, "MUSIC_NUMBER");
        public final static Property Music_url = new Property(5, String.class, "music_url", false, "MUSIC_URL");
        public final static Property Cover_url = new Property(6, String.class, "cover_url", false, "COVER_URL");
        public final static Property Md5 = new Property(7, String.class, "md5", false, "MD5");
        /**
         * An Integer, so a bean with no duration type stores NULL rather than 0.
         */
        public final static Property Duration_type = new Property(8, Integer.class, "duration_type", false, "DURATION_TYPE");
        /**
         * Primitive int.class, which is why MIN_VERSION is NOT NULL and is always bound.
         */
        public final static Property Min_version = new Property(9, int.class, "min_version", false, "MIN_VERSION");
        /**
         * A Boolean wrapper keeps all three states, stored as 1, 0 and NULL.
         */
        public final static Property IsOffline = new Property(10, Boolean.class, "isOffline", false, "IS_OFFLINE");
        /**
         * A primitive like min_version, so TASK_ID is also NOT NULL.
         */
        public final static Property TaskId = new Property(11, int.class, "taskId", false, "TASK_ID");
    }

    public MusicBeanDao(DaoConfig config) {
        super(config);
    }

    public MusicBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column except _id has a unique constraint, so the table can hold several rows with
        // the same music_id or md5.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"MUSIC_ID\" INTEGER," + // 1: music_id
                "\"NAME\" TEXT," + // 2: name
                "\"CATEGORY\" TEXT," + // 3: category
                "\"MUSIC_NUMBER\" TEXT," + // 4: music_number
                "\"MUSIC_URL\" TEXT," + // 5: music_url
                "\"COVER_URL\" TEXT," + // 6: cover_url
                "\"MD5\" TEXT," + // 7: md5
                "\"DURATION_TYPE\" INTEGER," + // 8: duration_type
                "\"MIN_VERSION\" INTEGER NOT NULL," + // 9: min_version
                "\"IS_OFFLINE\" INTEGER," + // 10: isOffline
                "\"TASK_ID\" INTEGER NOT NULL);"); // 11: taskId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicBean entity) {
        // The statement may be reused, so old bindings are cleared; otherwise a null field would
        // keep the value bound for the previous bean instead of going in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes run one above the Property ordinals: ordinal 0 binds at 1 and ordinal
            // 11 (taskId) binds at 12.
            stmt.bindLong(1, id);
        }

        Integer music_id = entity.getMusic_id();
        if (music_id != null) {
            stmt.bindLong(2, music_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(4, category);
        }

        String music_number = entity.getMusic_number();
        if (music_number != null) {
            stmt.bindString(5, music_number);
        }

        String music_url = entity.getMusic_url();
        if (music_url != null) {
            stmt.bindString(6, music_url);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(7, cover_url);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(8, md5);
        }

        Integer duration_type = entity.getDuration_type();
        if (duration_type != null) {
            stmt.bindLong(9, duration_type);
        }
        // Bound with no null check, as the int property requires, so MIN_VERSION always gets a
        // value.
        stmt.bindLong(10, entity.getMin_version());

        Boolean isOffline = entity.getIsOffline();
        if (isOffline != null) {
            // true binds 1 and false binds 0; null leaves index 11 unbound, so the column is NULL.
            stmt.bindLong(11, isOffline ? 1L : 0L);
        }
        stmt.bindLong(12, entity.getTaskId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicBean entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement path;
        // both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer music_id = entity.getMusic_id();
        if (music_id != null) {
            stmt.bindLong(2, music_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(4, category);
        }

        String music_number = entity.getMusic_number();
        if (music_number != null) {
            stmt.bindString(5, music_number);
        }

        String music_url = entity.getMusic_url();
        if (music_url != null) {
            stmt.bindString(6, music_url);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(7, cover_url);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(8, md5);
        }

        Integer duration_type = entity.getDuration_type();
        if (duration_type != null) {
            stmt.bindLong(9, duration_type);
        }
        stmt.bindLong(10, entity.getMin_version());

        Boolean isOffline = entity.getIsOffline();
        if (isOffline != null) {
            stmt.bindLong(11, isOffline ? 1L : 0L);
        }
        stmt.bindLong(12, entity.getTaskId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the entity's first column; a NULL gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicBean readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first because getInt on NULL returns 0. Example
        // with offset 0: a row whose IS_OFFLINE is NULL gives isOffline null, one holding 0 gives
        // false and one holding 1 gives true.
        MusicBean entity = new MusicBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // music_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // category
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // music_number
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // music_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cover_url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // md5
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // duration_type
            cursor.getInt(offset + 9), // min_version
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isOffline
            cursor.getInt(offset + 11) // taskId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusic_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMusic_number(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusic_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCover_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMd5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDuration_type(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // MIN_VERSION and TASK_ID are NOT NULL, so getInt reads them directly without an isNull
        // check.
        entity.setMin_version(cursor.getInt(offset + 9));
        // Keeps the three-state flag on refresh: a NULL column sets null instead of false.
        entity.setIsOffline(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setTaskId(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicBean entity, long rowId) {
        // Stores the rowid SQLite assigned to a bean inserted with a null id, so later updates and
        // deletes can find it by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicBean entity) {
        // Accepts a null bean and returns a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicBean entity) {
        // Requires a non-null bean; a null id means it has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write into existing beans, which the in-place
        // readEntity and updateKeyAfterInsert depend on.
        return true;
    }

}
