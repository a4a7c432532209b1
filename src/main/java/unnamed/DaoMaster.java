/*
 * Schema entry point for six greenDAO entity tables. The constructor registers each DAO class and
 * builds the config map that every DaoSession it creates clones. The static helpers create or drop
 * all six tables in one fixed order. DbOpenHelper builds the tables on the first open of a
 * database file, using the schema version.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.renvozo.partynow.framework.model.database.dao.ArBeanDao;
import com.renvozo.partynow.framework.model.database.dao.ArCategoryDao;
import com.renvozo.partynow.framework.model.database.dao.ChatMsgDao;
import com.renvozo.partynow.framework.model.database.dao.CommentBeanDao;
import com.renvozo.partynow.framework.model.database.dao.MusicBeanDao;
import com.renvozo.partynow.framework.model.database.dao.StickerBeanDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 37): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it makes an existing database
     * file go through the subclass's onUpgrade.
     */
    public static final int SCHEMA_VERSION = 37;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, an existing table makes the create statement fail; true skips
        // tables that are already present.
        ArBeanDao.createTable(db, ifNotExists);
        CommentBeanDao.createTable(db, ifNotExists);
        ChatMsgDao.createTable(db, ifNotExists);
        ArCategoryDao.createTable(db, ifNotExists);
        MusicBeanDao.createTable(db, ifNotExists);
        StickerBeanDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        ArBeanDao.dropTable(db, ifExists);
        CommentBeanDao.dropTable(db, ifExists);
        ChatMsgDao.dropTable(db, ifExists);
        ArCategoryDao.dropTable(db, ifExists);
        MusicBeanDao.dropTable(db, ifExists);
        StickerBeanDao.dropTable(db, ifExists);
    }

    public static abstract class DbOpenHelper extends DatabaseOpenHelper {
        public DbOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Only a brand-new file reaches here, so plain create statements are used.
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which DaoSession reads by DAO class; a class left out
        // here has no config for the session.
        registerDaoClass(ArBeanDao.class);
        registerDaoClass(CommentBeanDao.class);
        registerDaoClass(ChatMsgDao.class);
        registerDaoClass(ArCategoryDao.class);
        registerDaoClass(MusicBeanDao.class);
        registerDaoClass(StickerBeanDao.class);
    }

    public DaoSession newDaoSession() {
        // Session scope keeps one cached object per row key within the session, so loading the
        // same key twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newDaoSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    @Override
    public AbstractDaoSession newSession() {
        return newDaoSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newDaoSession(type);
    }

}
