/*
 * Maps ArBean to the AR_BEAN table for greenDAO's AbstractDao, which calls these methods on
 * insert, update and query. Each column has a fixed ordinal from 0 to 18 that ties four places
 * together: the Properties list, the CREATE TABLE order, the 1-based statement index (ordinal plus
 * 1) in bindValues, and the cursor position (offset plus ordinal) in readEntity. Adding or moving
 * a field means changing all four. Reference types become nullable columns and primitives NOT NULL
 * ones, with booleans stored as 1 or 0.
 */
package com.renvozo.partynow.framework.model.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.renvozo.partynow.framework.model.bean.ArBean;
import unnamed.DaoSession;

/**
 * DAO for table "AR_BEAN".
 */
public class ArBeanDao extends AbstractDao<ArBean, Long> {

    /**
     * The table name greenDAO uses; it must match the name written in createTable and dropTable.
     */
    public static final String TABLENAME = "AR_BEAN";

    /**
     * Properties of entity ArBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * key is stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ar_id = new Property(1, String.class, "ar_id", false, "AR_ID");
        public final static Property Category_id = new Property(2, String.class, "category_id", false, "CATEGORY_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Name_en = new Property(4, String.class, "name_en", false, "NAME_EN");
        public final static Property Name_tw = new Property(5, String.class, "name_tw", false, "NAME_TW");
        public final static Property Number = new Property(6, String.class, "number", false, "NUMBER");
        public final static Property Cover_url = new Property(7, String.class, "cover_url", false, "COVER_URL");
        public final static Property Ar_url = new Property(8, String.class, "ar_url", false, "AR_URL");
        public final static Property Filter_id = new Property(9, int.class, "filter_id", false, "FILTER_ID");
        public final static Property Type = new Property(10, int.class, "type", false, "TYPE");
        public final static Property Is_mul_face = new Property(11, boolean.class, "is_mul_face", false, "IS_MUL_FACE");
        public final static Property Min_version = new Property(12, int.class, "min_version", false, "MIN_VERSION");
        public final static Property Upper_time = new Property(13, Long.class, "upper_time", false, "UPPER_TIME");
        public final static Property Sort = new Property(14, int.class, "sort", false, "SORT");
        public final static Property Offline = new Property(15, boolean.class, "offline", false, "OFFLINE");
        public final static Property Is_unzipped = new Property(16, boolean.class, "is_unzipped", false, "IS_UNZIPPED");
        public final static Property TaskId = new Property(17, int.class, "taskId", false, "TASK_ID");
        public final static Property IsShowNewTag = new Property(18, boolean.class, "isShowNewTag", false, "IS_SHOW_NEW_TAG");
    }

    public ArBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session variant also passes the DaoSession to AbstractDao.
     */
    public ArBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left as it is instead of the statement failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are written in ordinal order; AUTOINCREMENT keeps SQLite from reusing the key of
        // a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"AR_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"AR_ID\" TEXT," + // 1: ar_id
                "\"CATEGORY_ID\" TEXT," + // 2: category_id
                "\"NAME\" TEXT," + // 3: name
                "\"NAME_EN\" TEXT," + // 4: name_en
                "\"NAME_TW\" TEXT," + // 5: name_tw
                "\"NUMBER\" TEXT," + // 6: number
                "\"COVER_URL\" TEXT," + // 7: cover_url
                "\"AR_URL\" TEXT," + // 8: ar_url
                "\"FILTER_ID\" INTEGER NOT NULL," + // 9: filter_id
                "\"TYPE\" INTEGER NOT NULL," + // 10: type
                "\"IS_MUL_FACE\" INTEGER NOT NULL," + // 11: is_mul_face
                "\"MIN_VERSION\" INTEGER NOT NULL," + // 12: min_version
                "\"UPPER_TIME\" INTEGER," + // 13: upper_time
                "\"SORT\" INTEGER NOT NULL," + // 14: sort
                "\"OFFLINE\" INTEGER NOT NULL," + // 15: offline
                "\"IS_UNZIPPED\" INTEGER NOT NULL," + // 16: is_unzipped
                "\"TASK_ID\" INTEGER NOT NULL," + // 17: taskId
                "\"IS_SHOW_NEW_TAG\" INTEGER NOT NULL);"); // 18: isShowNewTag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, a missing table is not an error; the rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AR_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * There are two copies of the same binding, one for greenDAO's Database statement and one for
     * Android's SQLiteStatement; a change to one must be made to the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ArBean entity) {
        // A compiled statement is reused across entities, so old values are cleared first; without
        // this, a null field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so it goes in as NULL and SQLite picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ar_id = entity.getAr_id();
        if (ar_id != null) {
            stmt.bindString(2, ar_id);
        }

        String category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindString(3, category_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String name_en = entity.getName_en();
        if (name_en != null) {
            stmt.bindString(5, name_en);
        }

        String name_tw = entity.getName_tw();
        if (name_tw != null) {
            stmt.bindString(6, name_tw);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(7, number);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(8, cover_url);
        }

        String ar_url = entity.getAr_url();
        if (ar_url != null) {
            stmt.bindString(9, ar_url);
        }
        // Primitive fields are always bound; the index is the ordinal plus 1, so filter_id,
        // ordinal 9, binds at 10.
        stmt.bindLong(10, entity.getFilter_id());
        stmt.bindLong(11, entity.getType());
        // Booleans are stored as 1 or 0, matching the != 0 test in readEntity.
        stmt.bindLong(12, entity.getIs_mul_face() ? 1L : 0L);
        stmt.bindLong(13, entity.getMin_version());

        // upper_time is the only nullable Long besides the key; a null leaves index 14 unbound.
        Long upper_time = entity.getUpper_time();
        if (upper_time != null) {
            stmt.bindLong(14, upper_time);
        }
        stmt.bindLong(15, entity.getSort());
        stmt.bindLong(16, entity.getOffline() ? 1L : 0L);
        stmt.bindLong(17, entity.getIs_unzipped() ? 1L : 0L);
        stmt.bindLong(18, entity.getTaskId());
        stmt.bindLong(19, entity.getIsShowNewTag() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ArBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ar_id = entity.getAr_id();
        if (ar_id != null) {
            stmt.bindString(2, ar_id);
        }

        String category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindString(3, category_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String name_en = entity.getName_en();
        if (name_en != null) {
            stmt.bindString(5, name_en);
        }

        String name_tw = entity.getName_tw();
        if (name_tw != null) {
            stmt.bindString(6, name_tw);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(7, number);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(8, cover_url);
        }

        String ar_url = entity.getAr_url();
        if (ar_url != null) {
            stmt.bindString(9, ar_url);
        }
        stmt.bindLong(10, entity.getFilter_id());
        stmt.bindLong(11, entity.getType());
        stmt.bindLong(12, entity.getIs_mul_face() ? 1L : 0L);
        stmt.bindLong(13, entity.getMin_version());

        Long upper_time = entity.getUpper_time();
        if (upper_time != null) {
            stmt.bindLong(14, upper_time);
        }
        stmt.bindLong(15, entity.getSort());
        stmt.bindLong(16, entity.getOffline() ? 1L : 0L);
        stmt.bindLong(17, entity.getIs_unzipped() ? 1L : 0L);
        stmt.bindLong(18, entity.getTaskId());
        stmt.bindLong(19, entity.getIsShowNewTag() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so an offset of 5 reads column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ArBean readEntity(Cursor cursor, int offset) {
        // The arguments follow ArBean's constructor order, which must match the ordinals; a block
        // starting at offset 10 reads filter_id from column 19.
        ArBean entity = new ArBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ar_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // category_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name_en
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name_tw
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // number
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ar_url
            cursor.getInt(offset + 9), // filter_id
            cursor.getInt(offset + 10), // type
            cursor.getShort(offset + 11) != 0, // is_mul_face
            cursor.getInt(offset + 12), // min_version
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // upper_time
            cursor.getInt(offset + 14), // sort
            cursor.getShort(offset + 15) != 0, // offline
            cursor.getShort(offset + 16) != 0, // is_unzipped
            cursor.getInt(offset + 17), // taskId
            cursor.getShort(offset + 18) != 0 // isShowNewTag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArBean entity, int offset) {
        // Refreshes a bean greenDAO already holds, in place, from the same columns and in the same
        // order as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAr_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName_en(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName_tw(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCover_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAr_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFilter_id(cursor.getInt(offset + 9));
        entity.setType(cursor.getInt(offset + 10));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean.
        entity.setIs_mul_face(cursor.getShort(offset + 11) != 0);
        entity.setMin_version(cursor.getInt(offset + 12));
        // A NULL column stays null here rather than becoming 0.
        entity.setUpper_time(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSort(cursor.getInt(offset + 14));
        entity.setOffline(cursor.getShort(offset + 15) != 0);
        entity.setIs_unzipped(cursor.getShort(offset + 16) != 0);
        entity.setTaskId(cursor.getInt(offset + 17));
        entity.setIsShowNewTag(cursor.getShort(offset + 18) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ArBean entity, long rowId) {
        // The new row id is written back into the bean, so hasKey is true afterwards and a later
        // save updates the row instead of inserting a new one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ArBean entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ArBean entity) {
        // Unlike getKey, this reads the entity directly, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because ArBean has setters, which updateKeyAfterInsert and the in-place readEntity
        // rely on.
        return true;
    }

}
