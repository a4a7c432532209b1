/*
 * Stores ChatMsg objects in the CHAT_MSG SQLite table for greenDAO's AbstractDao, which calls
 * these overrides to create the table, bind a message into insert or update statements and rebuild
 * it from a cursor row. The Properties ordinals, the createTable columns, the bind indexes and the
 * offset reads all follow one column order. Only the _id key and mContent may be null. Message id,
 * flow, creation time and the send-success flag are primitives in NOT NULL columns, and the flag
 * is stored as 1 or 0.
 */
package com.renvozo.partynow.framework.model.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;
import unnamed.DaoSession;

/**
 * DAO for table "CHAT_MSG".
 */
public class ChatMsgDao extends AbstractDao<ChatMsg, Long> {

    public static final String TABLENAME = "CHAT_MSG";

    /**
     * Properties of entity ChatMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java field is id but the column is _id, the SQLite rowid alias that serves as the
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MMsgId = new Property(1, long.class, "mMsgId", false, "M_MSG_ID");
        public final static Property MContent = new Property(2, String.class, "mContent", false, "M_CONTENT");
        public final static Property MFlow = new Property(3, int.class, "mFlow", false, "M_FLOW");
        public final static Property MCreatedAt = new Property(4, long.class, "mCreatedAt", false, "M_CREATED_AT");
        public final static Property MIsSendSuc = new Property(5, boolean.class, "mIsSendSuc", false, "M_IS_SEND_SUC");
    }

    public ChatMsgDao(DaoConfig config) {
        super(config);
    }

    public ChatMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Four columns are NOT NULL, matching the primitive fields that bindValues writes without
        // null checks.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"M_MSG_ID\" INTEGER NOT NULL," + // 1: mMsgId
                "\"M_CONTENT\" TEXT," + // 2: mContent
                "\"M_FLOW\" INTEGER NOT NULL," + // 3: mFlow
                "\"M_CREATED_AT\" INTEGER NOT NULL," + // 4: mCreatedAt
                "\"M_IS_SEND_SUC\" INTEGER NOT NULL);"); // 5: mIsSendSuc
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMsg entity) {
        // Clearing first stops a null mContent from keeping text that was bound for an earlier
        // message on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMMsgId());

        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(3, mContent);
        }
        stmt.bindLong(4, entity.getMFlow());
        stmt.bindLong(5, entity.getMCreatedAt());
        // SQLite has no boolean type, so the flag becomes 1 or 0; readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(6, entity.getMIsSendSuc() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMsg entity) {
        // Mirrors the DatabaseStatement overload for the platform statement path; the two must
        // stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMMsgId());

        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(3, mContent);
        }
        stmt.bindLong(4, entity.getMFlow());
        stmt.bindLong(5, entity.getMCreatedAt());
        stmt.bindLong(6, entity.getMIsSendSuc() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the row; a NULL _id gives null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatMsg readEntity(Cursor cursor, int offset) {
        // The primitive columns are read without isNull checks because they are NOT NULL; for
        // example, M_IS_SEND_SUC holding 1 gives true and 0 gives false.
        ChatMsg entity = new ChatMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // mMsgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mContent
            cursor.getInt(offset + 3), // mFlow
            cursor.getLong(offset + 4), // mCreatedAt
            cursor.getShort(offset + 5) != 0 // mIsSendSuc
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMMsgId(cursor.getLong(offset + 1));
        entity.setMContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMFlow(cursor.getInt(offset + 3));
        entity.setMCreatedAt(cursor.getLong(offset + 4));
        entity.setMIsSendSuc(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatMsg entity, long rowId) {
        // Writes the rowid SQLite assigned back into the message so it can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatMsg entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatMsg entity) {
        // Requires a non-null entity; a null id means no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
