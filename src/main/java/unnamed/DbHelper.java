/*
 * Process-wide greenDAO database helper. It picks a database file name from the build channel and
 * the chosen API server. It then lazily creates one helper and one write session on that file.
 * Schema upgrades go to MigrationHelper together with the DaoMaster create and drop routines.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.partynow.framework.model.database.dao.ArBeanDao;
import com.renvozo.partynow.framework.model.database.dao.ArCategoryDao;
import com.renvozo.partynow.framework.model.database.dao.ChatMsgDao;
import com.renvozo.partynow.framework.model.database.dao.CommentBeanDao;
import com.renvozo.partynow.framework.model.database.dao.MusicBeanDao;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库协助工具
 */
public class DbHelper extends DaoMaster.DbOpenHelper {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile DbHelper instance;
    private final DaoSession daoSession;

    public static String getDBName2() {
        String tableName;
        if (!AppConfigure.isAlphaChannel()) {
            tableName = "PartyNow";
        } else {
            int apiHost = AppConfigure.getApiHost();
            PartyLog.debug("DBHelper", "getDBName() called host=" + apiHost);
            // Uses the same host codes as ApiHost.initHostApi, so each server gets its own file:
            // host 0 gives PartyNow, 2 gives PartyNow_Beta, and any other value, e.g. 5, gives
            // PartyNow_Alpha.
            switch (apiHost) {
                case 0:
                    tableName = "PartyNow";
                    break;
                case 2:
                    tableName = "PartyNow_Beta";
                    break;
                default:
                    tableName = "PartyNow_Alpha";
            }
        }
        return tableName;
    }


    public static DbHelper getInstance() {
        if (instance == null) {
            synchronized (DbHelper.class) {
                // The name is read once, so changing the channel or host later does not switch
                // files for this process.
                if (instance == null) {
                    String dbName = getDBName2();
                    PartyLog.debug("DBHelper", "CurrentDBName is:" + dbName);
                    instance = new DbHelper(MainApplication.getInstance(), dbName);
                }
            }
        }
        return instance;
    }

    public DbHelper(Context context, String name) {
        super(context, name);
        // Opening the writable database here runs onCreate or onUpgrade as needed before the
        // session exists, so every session user sees the current schema.
        daoSession = new DaoMaster(getWritableDb()).newDaoSession();
    }

    public static DaoSession getDaoSession() {
        return getInstance().daoSession;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        PartyLog.debug("DBHelper", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // The listener lets MigrationHelper create or drop tables through DaoMaster; the trailing
        // arguments are the DAO classes it is given.
        MigrationHelper.migrate(db, new MigrationHelper.MigrationListener() {
            @Override
            public void onCreateTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, ArBeanDao.class, MusicBeanDao.class, CommentBeanDao.class, ChatMsgDao.class, ArCategoryDao.class);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PartyLog.debug("DBHelper", "onDowngrade() called oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
    }

}
