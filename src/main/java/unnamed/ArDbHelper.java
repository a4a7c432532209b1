/*
 * Keeps AR items in the greenDAO database, each with a category id and an offline flag. syncArs
 * merges a fetched list for one category into its stored online rows: matches keep their row id,
 * unzip, task and new-tag state; missing ones are deleted with their extracted files; the rest are
 * inserted with a new tag set by whether the category had stored rows. Other methods query rows,
 * update unzip state and delete by category, id or offline flag.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.model.database.dao.ArBeanDao;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ArDbHelper {
    private static final String TAG = "ArDBHelper";

    public static ArBeanDao getDao() {
        return DbHelper.getDaoSession().getArBeanDao();
    }

    /**
     * One transaction for the whole list; failures are logged and swallowed.
     */
    public static void insertArs(List<ArBean> arBeans) {
        try {
            getDao().insertInTx(arBeans);
        } catch (Exception e) {
            PartyLog.warnWithTrace(TAG, e);
        }
    }

    /**
     * Linear search by ar_id; returns the first match, or null for a null or empty list.
     */
    public static ArBean findArById(String str, List<ArBean> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        for (ArBean arBean : list) {
            if (TextUtils.equals(str, arBean.getAr_id())) {
                return arBean;
            }
        }
        return null;
    }

    /**
     * str is the category id and i how many of the newest ARs get the new tag when the category
     * had no stored online ARs. A null list changes nothing; an empty one deletes the category's
     * online rows. Matched entries are removed from the caller's list.
     */
    public static void syncArs(String str, List<ArBean> list, int i) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            deleteOnlineArsByCategory(str);
            return;
        }
        List<ArBean> queryOnlineArs = queryOnlineArs(str);
        boolean noOnlineArs = false;
        if (queryOnlineArs != null && queryOnlineArs.size() > 0) {
            for (ArBean oldAr : queryOnlineArs) {
                ArBean findArById = findArById(oldAr.getAr_id(), list);
                if (findArById != null) {
                    // Copying the stored id lets updateAr, which skips beans without an id, update
                    // the existing row instead of adding one.
                    findArById.setId(oldAr.getId());
                    findArById.setIs_unzipped(oldAr.hasUnzipped());
                    findArById.setTaskId(oldAr.getTaskId());
                    findArById.setIsShowNewTag(oldAr.isShowNewTag());
                    updateAr(findArById);
                    // Safe to remove here since the loop walks the stored list, not this one.
                    list.remove(findArById);
                } else {
                    // Gone from the fetched list, so its row and its extracted files are deleted.
                    deleteArByCategoryAndId(str, oldAr.getAr_id());
                    FileUtils3.deleteFileOrDir(new File(oldAr.getExtractPath()), true);
                }
            }
        }
        if (queryOnlineArs == null || queryOnlineArs.isEmpty()) {
            noOnlineArs = true;
        }
        if (noOnlineArs) {
            // First sync: only the i newest by upper time get the tag. With i = 2 and times 50,
            // 10, 40, 30, 20, the sort gives 10, 20, 30, 40, 50 and only 50 and 40 are tagged; i
            // at or above the list size tags all.
            if (i > 0) {
                int size = list.size();
                if (i >= size) {
                    for (ArBean arBean : list) {
                        arBean.setIsShowNewTag(true);
                    }
                } else {
                    Collections.sort(list, new Comparator<ArBean>() {
                        @Override
                        public int compare(ArBean arBean, ArBean arBean2) {
                            return Long.compare(arBean.getSafeUpperTime(), arBean2.getSafeUpperTime());
                        }
                    });
                    // the newest i entries (at the end of the ascending sort) get the new tag
                    for (int i2 = 0; i2 < size; i2++) {
                        list.get((size - 1) - i2).setIsShowNewTag(i2 < i);
                    }
                }
            } else {
                // A count of zero or less tags none.
                for (ArBean arBean : list) {
                    arBean.setIsShowNewTag(false);
                }
            }
        } else {
            // The category had stored ARs, so each one left over is new since the last sync and is
            // tagged.
            for (ArBean arBean : list) {
                arBean.setIsShowNewTag(true);
            }
        }
        // Only unmatched ARs are inserted; matched ones were already updated.
        insertArs(list);
    }

    public static List<ArBean> queryArsByCategory(String str) {
        return getDao().queryBuilder().where(ArBeanDao.Properties.Category_id.eq(str)).orderDesc(ArBeanDao.Properties.Sort).list();
    }

    /**
     * Online rows only (Offline false), by Sort descending.
     */
    public static List<ArBean> queryOnlineArs(String str) {
        return getDao().queryBuilder().where(ArBeanDao.Properties.Category_id.eq(str), ArBeanDao.Properties.Offline.eq(false)).orderDesc(ArBeanDao.Properties.Sort).list();
    }

    /**
     * Beans without a row id are skipped; update failures are logged.
     */
    public static void updateAr(ArBean arBean) {
        if (arBean != null && arBean.getId() != null) {
            try {
                getDao().update(arBean);
            } catch (Exception e) {
                PartyLog.warnWithTrace(TAG, e);
            }
        }
    }

    /**
     * Copies the stored category's first-resource unzip flag onto the AR row with the same ar_id.
     */
    public static void updateUnzipStateByCategory(String str) {
        ArCategory queryCategoryById = ArCategoryDbHelper.queryCategoryById(str);
        if (queryCategoryById != null) {
            ArBean first_resource = queryCategoryById.getFirst_resource();
            if (first_resource != null) {
                updateUnzipState(first_resource.getAr_id(), first_resource.hasUnzipped());
            }
        }
    }

    public static void updateUnzipState(String str, boolean unzipped) {
        PartyLog.debug(TAG, "BUG updateUnzipStateById() called with: arId = [" + str + "], unzipped = [" + unzipped + "]");
        ArBean queryArByArId = queryArByArId(str);
        if (queryArByArId != null) {
            PartyLog.debug(TAG, "BUG updateUnzipStateById()  arBean is exist!");
            queryArByArId.setIs_unzipped(unzipped);
            updateAr(queryArByArId);
            return;
        }
        PartyLog.debug(TAG, "BUG updateUnzipStateById()  arBean is not exist!");
    }

    /**
     * First row with that ar_id in any category, online or offline; null when none.
     */
    public static ArBean queryArByArId(String str) {
        WhereCondition eq = ArBeanDao.Properties.Ar_id.eq(str);
        List<ArBean> list = getDao().queryBuilder().where(eq).list();
        return (list == null || list.size() <= 0) ? null : list.get(0);
    }

    /**
     * Deletes without detaching cached entities; errors are printed and swallowed, as in the other
     * deletes.
     */
    public static void deleteOfflineArs() {
        DeleteQuery<ArBean> delete = getDao().queryBuilder().where(ArBeanDao.Properties.Offline.eq(true)).buildDelete();
        try {
            delete.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteOnlineArsByCategory(String str) {
        QueryBuilder<ArBean> queryBuilder = getDao().queryBuilder();
        queryBuilder.where(ArBeanDao.Properties.Category_id.eq(str), ArBeanDao.Properties.Offline.eq(false));
        DeleteQuery<ArBean> build = queryBuilder.buildDelete();
        try {
            build.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the row; extracted files are left to the caller, as syncArs does.
     */
    public static void deleteArByCategoryAndId(String str, String str2) {
        QueryBuilder<ArBean> queryBuilder = getDao().queryBuilder();
        queryBuilder.where(ArBeanDao.Properties.Category_id.eq(str), ArBeanDao.Properties.Ar_id.eq(str2));
        DeleteQuery<ArBean> build = queryBuilder.buildDelete();
        try {
            build.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a row has that ar_id and the given offline flag.
     */
    public static boolean isArExist(boolean offline, String str) {
        long count = getDao().queryBuilder().where(ArBeanDao.Properties.Offline.eq(offline), ArBeanDao.Properties.Ar_id.eq(str)).count();
        PartyLog.debug(TAG, "isArExist arId=" + str + " count=" + count + " offline=" + offline);
        return count > 0;
    }
}
