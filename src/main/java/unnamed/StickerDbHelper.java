/*
 * Static helpers over the StickerBean table on the shared DbHelper session, which holds offline
 * and online stickers flagged by IsOffline. Reads return each group sorted by Sort, descending.
 * syncStickers matches the stored online stickers with a fresh server list by number: it updates
 * matches in place, deletes stored ones the server no longer has and inserts the new ones. Write
 * helpers print exceptions instead of throwing them.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.model.database.dao.StickerBeanDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class StickerDbHelper {
    private static final String TAG = StickerDbHelper.class.getSimpleName();

    private static StickerBeanDao getDao() {
        return DbHelper.getDaoSession().getStickerBeanDao();
    }

    /**
     * Offline stickers come first, then online ones, each group already sorted by Sort descending;
     * rows with a null IsOffline appear in neither group.
     */
    public static List<StickerBean> loadAll() {
        List<StickerBean> list = new ArrayList<>();
        List<StickerBean> local = loadOfflineStickers();
        list.addAll(local);

        List<StickerBean> online = loadOnlineStickers();
        list.addAll(online);
        return list;
    }


    /**
     * 加载在线贴纸
     */
    public static List<StickerBean> loadOnlineStickers() {
        return getDao().queryBuilder()
                .where(StickerBeanDao.Properties.IsOffline.eq(false))
                .orderDesc(StickerBeanDao.Properties.Sort)
                .list();
    }

    /**
     * 加载本地贴纸
     */
    public static List<StickerBean> loadOfflineStickers() {
        return getDao().queryBuilder()
                .where(StickerBeanDao.Properties.IsOffline.eq(true))
                .orderDesc(StickerBeanDao.Properties.Sort)
                .list();
    }

    /**
     * 批量插入
     */
    public static void insertAll(List<StickerBean> list) {
        try {
            getDao().insertInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除非本地数据
     */
    public static void deleteOnlineStickers() {
        WhereCondition wc1 = StickerBeanDao.Properties.IsOffline.isNull();
        WhereCondition wc2 = StickerBeanDao.Properties.IsOffline.eq(false);
        DeleteQuery<StickerBean> dq = getDao().queryBuilder().whereOr(wc1, wc2).buildDelete();
        try {
            dq.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除本地数据
     */
    public static void deleteOfflineStickers() {
        // This delete also removes rows whose IsOffline is null, as deleteOnlineStickers does.
        WhereCondition wc1 = StickerBeanDao.Properties.IsOffline.isNull();
        WhereCondition wc2 = StickerBeanDao.Properties.IsOffline.eq(true);
        DeleteQuery<StickerBean> dq = getDao().queryBuilder().whereOr(wc1, wc2).buildDelete();
        try {
            dq.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean exists(StickerBean stickerBean) {
        List<StickerBean> list = getDao().queryBuilder()
                .where(StickerBeanDao.Properties.Id.eq(stickerBean.getId()))
                .list();
        // Any row with the same id counts, whatever its offline flag.
        return list != null && list.size() > 0;
    }

    /**
     * 更新贴纸
     */
    public static void updateSticker(StickerBean bean) {
        if (bean != null) {
            try {
                getDao().update(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first sticker whose number equals the given one, or null; TextUtils.equals
     * treats two nulls as equal.
     */
    public static StickerBean findByNumber(String number, List<StickerBean> stickers) {
        if (stickers == null || stickers.size() == 0) {
            return null;
        }

        StickerBean result = null;
        for (StickerBean s : stickers) {
            if (TextUtils.equals(number, s.getNumber())) {
                result = s;
                break;
            }
        }
        return result;
    }

    /**
     * 本地与线上进行同步,以线上为主。
     * （1）若本地有缓存贴纸, 对于线上存在则更新，
     * （2）线上不存在则直接删除，
     * （3）其余线上贴纸直接插入.
     *
     * @param onlineStickers 从线上获取的贴纸
     */
    public static void syncStickers(List<StickerBean> onlineStickers) {
        // A null list changes nothing, while an empty list means the server has no stickers, so
        // all stored online ones are deleted.
        if (onlineStickers == null) {
            return;
        }
        if (onlineStickers.size() == 0) {
            deleteOnlineStickers();
            return;
        }

        //（1）本地
        List<StickerBean> localOnlineStickers = loadOnlineStickers();
        // Example: stored A and B, server A and C: A is updated using the stored row's _id, B is
        // deleted, and C is inserted.
        if (localOnlineStickers != null && localOnlineStickers.size() > 0) {
            for (StickerBean localSticker : localOnlineStickers) {
                StickerBean onlineSticker = findByNumber(localSticker.getNumber(), onlineStickers);
                if (onlineSticker != null) {
                    // Copying the stored _id ties the update to the stored row; unzip state and
                    // task id come from the local copy so server data does not reset them.
                    onlineSticker.set_id(localSticker.get_id());
                    onlineSticker.setIsUnziped(localSticker.getIsUnziped());
                    onlineSticker.setTaskId(localSticker.getTaskId());
                    //(1)更新
                    updateSticker(onlineSticker);
                    //(2)然后删除
                    onlineStickers.remove(onlineSticker);
                    // By now the match has been removed from onlineStickers, which is the caller's
                    // own list, so only unmatched stickers reach insertAll.
                    continue;
                }
                //(1)线上不存在
                deleteOnlineByNumber(localSticker.getNumber());
            }
            //(2)数据是线上，因此全部无顺序插入
            insertAll(onlineStickers);
            return;
        }

        //(2)直接插入线上的
        insertAll(onlineStickers);

    }

    public static void deleteOnlineByNumber(String number) {
        QueryBuilder<StickerBean> qb = getDao().queryBuilder();
        // Limits the delete to online rows, so an offline sticker with the same number stays.
        qb.where(StickerBeanDao.Properties.IsOffline.eq(false),
                StickerBeanDao.Properties.Number.eq(number));
        // delete
        DeleteQuery<StickerBean> bd = qb.buildDelete();
        try {
            bd.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
