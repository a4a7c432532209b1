/*
 * Static helpers over the MusicBean table on the shared DbHelper session. Reads list offline
 * entries first, optionally filtered by duration type through loadByType. Writes insert a list in
 * one transaction, update one row on a background task, or delete all rows or only those not
 * marked offline. Failures in inserts, updates and the non-offline delete are printed, not thrown.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.database.dao.MusicBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 背景音乐数据库操作类
 */
public class MusicDbHelper {
    private static MusicBeanDao getDao() {
        return DbHelper.getDaoSession().getMusicBeanDao();
    }

    /**
     * @return 所有音乐数据
     */
    public static List<MusicBean> loadAll() {
        QueryBuilder<MusicBean> queryBuilder = getDao().queryBuilder();
        // Descending order on a boolean column puts true (offline) rows before false ones, and
        // SQLite sorts NULL last in descending order.
        List<MusicBean> list = queryBuilder.orderDesc(MusicBeanDao.Properties.IsOffline).list();
        return list;
    }

    public static void detachAll2() {
        // Clears the identity cache for this table, so later loads rebuild objects from the
        // database.
        getDao().detachAll();
    }

    public static void insertAll(List<MusicBean> list) {
        try {
            // insertInTx writes the whole list in one transaction; on an exception the transaction
            // is rolled back and the error is printed.
            getDao().insertInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载时长类型为1的音乐数据
     */
    public static List<MusicBean> loadShortMusic() {
        WhereCondition condition = MusicBeanDao.Properties.Duration_type.eq(1);
        return getDao().queryBuilder().where(condition).orderDesc(MusicBeanDao.Properties.IsOffline).list();
    }

    /**
     * 加载时长类型为2的音乐数据
     */
    public static List<MusicBean> loadLongMusic() {
        WhereCondition condition = MusicBeanDao.Properties.Duration_type.eq(2);
        return getDao().queryBuilder().where(condition).orderDesc(MusicBeanDao.Properties.IsOffline).list();
    }

    /**
     * 删除数据库中的所有数据
     */
    public static void deleteAll2() {
        getDao().deleteAll();
    }

    /**
     * 删除非本地数据
     */
    public static void deleteNonOffline() {
        WhereCondition wc1 = MusicBeanDao.Properties.IsOffline.isNull();
        WhereCondition wc2 = MusicBeanDao.Properties.IsOffline.eq(false);
        DeleteQuery<MusicBean> dq = getDao().queryBuilder().whereOr(wc1, wc2).buildDelete();
        try {
            // Cached entities stay in the identity scope, so objects for deleted rows may still
            // come back from load-by-key until detachAll2 is called.
            dq.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isLocalMusicExist(Integer musicId) {
        WhereCondition wc1 = MusicBeanDao.Properties.IsOffline.eq(true);
        WhereCondition wc2 = MusicBeanDao.Properties.Music_id.eq(musicId);
        // Counts rows that are both offline and carry this music id; e.g. a single online copy
        // alone gives count 0 and false.
        long count = getDao().queryBuilder().where(wc1, wc2).count();
        PartyLog.debug("MusicDBHelper", "isLocalMusicExist musicId=" + musicId + " count=" + count);
        return count > 0;
    }

    public static List<MusicBean> loadByType(int index) {
        switch (index) {
            case 1:
                return loadShortMusic();
            case 2:
                return loadLongMusic();
            default:
                return loadAll();
        }
    }

    public static void updateAsync(final MusicBean musicBean) {
        if (null != musicBean) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("MusicDBHelper-undate") {
                @Override
                public void doWork() {
                    try {
                        getDao().update(musicBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
