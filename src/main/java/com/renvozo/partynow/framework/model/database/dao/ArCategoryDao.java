/*
 * Maps ArCategory objects to rows of the AR_CATEGORY SQLite table for greenDAO's AbstractDao,
 * which runs every read and write through the overrides here. One column order links four places:
 * the Properties ordinals, the columns in createTable, the 1-based bind indexes in bindValues and
 * the offset+n reads in readEntity. A column that is added or moved must change in all four.
 * Wrapper fields that are null are left unbound and read back as null, while sort is a primitive
 * stored in a NOT NULL column. The first_resource ArBean is stored as TEXT through the
 * ArBeanConverter field.
 */
package com.renvozo.partynow.framework.model.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.model.bean.ArBean;
import unnamed.ArBeanConverter;
import unnamed.DaoSession;

/**
 * DAO for table "AR_CATEGORY".
 */
public class ArCategoryDao extends AbstractDao<ArCategory, Long> {

    /**
     * Table name shared with the SQL in createTable and dropTable; those strings spell it out
     * rather than reading this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "AR_CATEGORY";

    /**
     * Properties of entity ArCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, field name, primary-key flag and column name;
         * only _id is the key, and it maps to SQLite's rowid alias because the table declares it
         * INTEGER PRIMARY KEY.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Separate from _id: a TEXT field in column ID that is not the key and has no unique
         * constraint, so several rows can hold the same value.
         */
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Is_buildin = new Property(4, Integer.class, "is_buildin", false, "IS_BUILDIN");
        public final static Property Cover_url = new Property(5, String.class, "cover_url", false, "COVER_URL");
        public final static Property Video_url = new Property(6, String.class, "video_url", false, "VIDEO_URL");
        public final static Property Cover_url_en = new Property(7, String.class, "cover_url_en", false, "COVER_URL_EN");
        public final static Property Video_url_en = new Property(8, String.class, "video_url_en", false, "VIDEO_URL_EN");
        public final static Property Count = new Property(9, Integer.class, "count", false, "COUNT");
        public final static Property OriginCount = new Property(10, Integer.class, "originCount", false, "ORIGIN_COUNT");
        public final static Property UpperCounter = new Property(11, Integer.class, "upperCounter", false, "UPPER_COUNTER");
        public final static Property LastUpperTime = new Property(12, Long.class, "lastUpperTime", false, "LAST_UPPER_TIME");
        public final static Property NewEffectCount = new Property(13, Integer.class, "newEffectCount", false, "NEW_EFFECT_COUNT");
        /**
         * Declared as primitive int.class, which matches the NOT NULL SORT column and the bind and
         * read of sort below that skip any null check.
         */
        public final static Property Sort = new Property(14, int.class, "sort", false, "SORT");
        /**
         * Stored as TEXT, while the entity holds an ArBean; first_resourceConverter converts
         * between the two in both directions.
         */
        public final static Property First_resource = new Property(15, String.class, "first_resource", false, "FIRST_RESOURCE");
    }

    /**
     * One converter per DAO, shared by both bindValues overloads and both readEntity methods; it
     * turns the ArBean into the String written to FIRST_RESOURCE and turns that String back.
     */
    private final ArBeanConverter first_resourceConverter = new ArBeanConverter();

    public ArCategoryDao(DaoConfig config) {
        super(config);
    }

    /**
     * Variant that also passes the DaoSession this DAO belongs to to the base class.
     */
    public ArCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id stops SQLite from reusing the rowid of a deleted row; SORT is the
        // only NOT NULL column besides the key, so every other field may be absent on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"AR_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: _id
                "\"ID\" TEXT," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"TYPE\" INTEGER," + // 3: type
                "\"IS_BUILDIN\" INTEGER," + // 4: is_buildin
                "\"COVER_URL\" TEXT," + // 5: cover_url
                "\"VIDEO_URL\" TEXT," + // 6: video_url
                "\"COVER_URL_EN\" TEXT," + // 7: cover_url_en
                "\"VIDEO_URL_EN\" TEXT," + // 8: video_url_en
                "\"COUNT\" INTEGER," + // 9: count
                "\"ORIGIN_COUNT\" INTEGER," + // 10: originCount
                "\"UPPER_COUNTER\" INTEGER," + // 11: upperCounter
                "\"LAST_UPPER_TIME\" INTEGER," + // 12: lastUpperTime
                "\"NEW_EFFECT_COUNT\" INTEGER," + // 13: newEffectCount
                "\"SORT\" INTEGER NOT NULL," + // 14: sort
                "\"FIRST_RESOURCE\" TEXT);"); // 15: first_resource
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AR_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ArCategory entity) {
        // The statement can be reused from one entity to the next, and SQLite keeps earlier
        // bindings until they are cleared. Clearing first makes each null field that is skipped
        // below go in as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        Long _id = entity.get_id();
        // A null _id leaves parameter 1 NULL, so SQLite assigns the next rowid on insert; the
        // index is ordinal 0 plus one because SQLite parameters are 1-based.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }

        Integer is_buildin = entity.getIs_buildin();
        if (is_buildin != null) {
            stmt.bindLong(5, is_buildin);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(6, cover_url);
        }

        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(7, video_url);
        }

        String cover_url_en = entity.getCover_url_en();
        if (cover_url_en != null) {
            stmt.bindString(8, cover_url_en);
        }

        String video_url_en = entity.getVideo_url_en();
        if (video_url_en != null) {
            stmt.bindString(9, video_url_en);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(10, count);
        }

        Integer originCount = entity.getOriginCount();
        if (originCount != null) {
            stmt.bindLong(11, originCount);
        }

        Integer upperCounter = entity.getUpperCounter();
        if (upperCounter != null) {
            stmt.bindLong(12, upperCounter);
        }

        Long lastUpperTime = entity.getLastUpperTime();
        if (lastUpperTime != null) {
            stmt.bindLong(13, lastUpperTime);
        }

        Integer newEffectCount = entity.getNewEffectCount();
        if (newEffectCount != null) {
            stmt.bindLong(14, newEffectCount);
        }
        // Bound unconditionally, matching the int.class property and the NOT NULL SORT column.
        stmt.bindLong(15, entity.getSort());

        ArBean first_resource = entity.getFirst_resource();
        if (first_resource != null) {
            // The converter's result is cast to String for bindString, so the column holds that
            // text form and not the ArBean object.
            stmt.bindString(16, (String) first_resourceConverter.convertToDatabaseValue(first_resource));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ArCategory entity) {
        // Binds the same values as the DatabaseStatement overload, for the base-class path that
        // works on the platform SQLiteStatement; the two overloads must stay identical or a row
        // would depend on which path wrote it.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }

        Integer is_buildin = entity.getIs_buildin();
        if (is_buildin != null) {
            stmt.bindLong(5, is_buildin);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(6, cover_url);
        }

        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(7, video_url);
        }

        String cover_url_en = entity.getCover_url_en();
        if (cover_url_en != null) {
            stmt.bindString(8, cover_url_en);
        }

        String video_url_en = entity.getVideo_url_en();
        if (video_url_en != null) {
            stmt.bindString(9, video_url_en);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(10, count);
        }

        Integer originCount = entity.getOriginCount();
        if (originCount != null) {
            stmt.bindLong(11, originCount);
        }

        Integer upperCounter = entity.getUpperCounter();
        if (upperCounter != null) {
            stmt.bindLong(12, upperCounter);
        }

        Long lastUpperTime = entity.getLastUpperTime();
        if (lastUpperTime != null) {
            stmt.bindLong(13, lastUpperTime);
        }

        Integer newEffectCount = entity.getNewEffectCount();
        if (newEffectCount != null) {
            stmt.bindLong(14, newEffectCount);
        }
        stmt.bindLong(15, entity.getSort());

        ArBean first_resource = entity.getFirst_resource();
        if (first_resource != null) {
            stmt.bindString(16, (String) first_resourceConverter.convertToDatabaseValue(first_resource));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and it is nonzero when a
        // query also selects other tables' columns; a NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ArCategory readEntity(Cursor cursor, int offset) {
        // Reads the columns in the constructor's parameter order and checks each nullable one with
        // isNull first, because getInt or getLong on NULL returns 0 and would look like a stored
        // 0. Example: with offset 4, sort is read at column 18 and first_resource at column 19.
        ArCategory entity = new ArCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // is_buildin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // video_url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover_url_en
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // video_url_en
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // count
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // originCount
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // upperCounter
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // lastUpperTime
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // newEffectCount
            cursor.getInt(offset + 14), // sort
            cursor.isNull(offset + 15) ? null : (ArBean) first_resourceConverter.convertToEntityProperty(cursor.getString(offset + 15)) // first_resource
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArCategory entity, int offset) {
        // Fills an existing instance in place, in the same column order as the constructor form;
        // every field is overwritten, including fields whose column is now NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIs_buildin(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCover_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideo_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCover_url_en(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVideo_url_en(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setOriginCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUpperCounter(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLastUpperTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setNewEffectCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setSort(cursor.getInt(offset + 14));
        // A NULL FIRST_RESOURCE sets null without calling the converter; any other text goes
        // through convertToEntityProperty and is cast to ArBean.
        entity.setFirst_resource(cursor.isNull(offset + 15) ? null : (ArBean) first_resourceConverter.convertToEntityProperty(cursor.getString(offset + 15)));
    }

    @Override
    protected final Long updateKeyAfterInsert(ArCategory entity, long rowId) {
        // Receives the rowid SQLite assigned on insert, which equals _id because that column is
        // INTEGER PRIMARY KEY. Writing it back lets the entity be updated or deleted by key.
        // Example: inserting with _id null, SQLite picks 7, and the entity then holds 7.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ArCategory entity) {
        // Accepts a null entity and returns a null key instead of throwing.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ArCategory entity) {
        // Requires a non-null entity; a null _id means the entity has no key yet.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write values into existing instances, which the
        // in-place readEntity and updateKeyAfterInsert depend on.
        return true;
    }

}
