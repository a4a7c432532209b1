/*
 * Keeps AR categories in the greenDAO database reached through DbHelper's session; user categories
 * have Is_buildin null or 0, built-in ones have 1. syncCategories merges a fetched list into the
 * stored user categories, keeps their row keys and first-resource state, works out new-effect
 * counts and turns on the camera prompt flag. Deleting a category also deletes its online ARs
 * through ArDbHelper. checkEffectStatusAfterFetch and checkEffectStatus later clear those counts
 * and turn the flag off once no category has any left.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.model.database.dao.ArCategoryDao;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.WhereCondition;

public class ArCategoryDbHelper {

    private static final String TAG = "ArCategoryDBHelper";

    private static ArCategoryDao getDao() {
        return DbHelper.getDaoSession().getArCategoryDao();
    }

    /**
     * Inserts the whole list in one transaction; any failure is logged and swallowed, so callers
     * cannot tell whether rows were written.
     */
    public static void insertCategories(List<ArCategory> arCategories) {
        try {
            getDao().insertInTx(arCategories);
        } catch (Exception e) {
            PartyLog.warnWithTrace(TAG, e);
        }
    }

    /**
     * Linear search by id with TextUtils.equals, so a null id matches a category whose id is null;
     * returns the first match, or null for a null or empty list.
     */
    public static ArCategory findCategoryById(String str, List<ArCategory> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        for (ArCategory category : list) {
            if (TextUtils.equals(str, category.getId())) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns true when stored categories were deleted, including the empty-list case, which
     * deletes all user categories; a null list changes nothing. Matched entries are removed from
     * the caller's list, so at the end it holds only the categories to insert.
     */
    public static boolean syncCategories(List<ArCategory> categories) {
        boolean isCategoryDeleted = false;
        if (categories == null) {
            return isCategoryDeleted;
        }
        if (categories.size() == 0) {
            deleteUserCategories();
            isCategoryDeleted = true;
        }

        // Built-in categories are left out of the comparison, so they are never updated or deleted
        // here.
        List<ArCategory> oldCategories = queryVisibleCategories();
        if (oldCategories != null && oldCategories.size() > 0) {
            for (ArCategory oldCategory : oldCategories) {
                ArCategory newCategory = findCategoryById(oldCategory.getId(), categories);
                if (newCategory != null) {
                    // The fetched copy replaces the stored row, so it takes over the stored
                    // primary key and the first resource's local unzip and task state.
                    newCategory.set_id(oldCategory.get_id());
                    ArBean firstResource = oldCategory.getFirst_resource();
                    if (firstResource != null) {
                        ArBean newFirstResource = newCategory.getFirst_resource();
                        if (newFirstResource != null) {
                            newFirstResource.setIs_unzipped(firstResource.hasUnzipped());
                            newFirstResource.setTaskId(firstResource.getTaskId());
                        }
                    }

                    // With no stored upper counter, new effects are the rise in count: stored 5
                    // and fetched 8 give 3; a drop or no change gives 0.
                    boolean isCategoryOld = oldCategory.getUpperCounter() == null;
                    boolean isNewCategory;
                    if (isCategoryOld) {
                        int effectCount = newCategory.getSafeCount() - oldCategory.getSafeCount();
                        isNewCategory = effectCount > 0;
                        newCategory.setNewEffectCount(isNewCategory ? effectCount : 0);
                    } else {
                        // Otherwise the counter rise is added to the stored pending count:
                        // counters 10 to 12 with 1 pending give 3; a null fetched counter keeps 1.
                        int delta = newCategory.getUpperCounter() == null ? 0
                                : newCategory.getUpperCounter() - oldCategory.getUpperCounter();
                        int effectCount = oldCategory.getSafeNewEffectCount();
                        isNewCategory = delta > 0;
                        effectCount += isNewCategory ? delta : 0;
                        newCategory.setNewEffectCount(effectCount);
                    }

                    if (isNewCategory) {
                        NewEffectPromptPrefs.setShowPromptInCamera(true);
                    }
                    updateCategory(newCategory);
                    // Removing it keeps it out of the final insert; this is safe because the loop
                    // walks the stored list.
                    categories.remove(newCategory);

                } else {
                    // No longer fetched, so its row and its online ARs are deleted.
                    deleteCategoryById(oldCategory.getId());
                    isCategoryDeleted = true;
                }
            }
        }

        // On a first sync with no stored user categories, added ones start with no new effects and
        // the prompt stays off; otherwise all their effects count as new, e.g. count 6 gives 6 and
        // turns the prompt on.
        boolean isCategoryListEmpty = oldCategories == null || oldCategories.isEmpty();
        for (ArCategory newCategory : categories) {
            if (isCategoryListEmpty) {
                newCategory.setNewEffectCount(0);
            } else {
                newCategory.setNewEffectCount(newCategory.getSafeCount());
                if (newCategory.getSafeNewEffectCount() > 0) {
                    NewEffectPromptPrefs.setShowPromptInCamera(true);
                }
            }
        }

        insertCategories(categories);

        return isCategoryDeleted;
    }

    /**
     * Built-in categories first (Is_buildin descending), then by Sort descending.
     */
    public static List<ArCategory> queryAllCategories() {
        return getDao().queryBuilder().orderDesc(ArCategoryDao.Properties.Is_buildin).orderDesc(ArCategoryDao.Properties.Sort).list();
    }


    public static List<ArCategory> queryVisibleCategories() {
        return getDao().queryBuilder().whereOr(ArCategoryDao.Properties.Is_buildin.isNull(), ArCategoryDao.Properties.Is_buildin.eq(0)).orderDesc(ArCategoryDao.Properties.Sort).list();
    }

    public static List<ArCategory> queryBuiltinCategories() {
        return getDao().queryBuilder().where(ArCategoryDao.Properties.Is_buildin.isNotNull(), ArCategoryDao.Properties.Is_buildin.eq(1)).orderDesc(ArCategoryDao.Properties.Sort).list();
    }

    /**
     * Deletes in the database without detaching entities already loaded into the DAO's cache;
     * errors are printed and swallowed.
     */
    public static void deleteBuiltinCategories() {
        DeleteQuery<ArCategory> delete = getDao().queryBuilder().where(ArCategoryDao.Properties.Is_buildin.eq(1)).buildDelete();
        try {
            delete.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteUserCategories() {
        DeleteQuery<ArCategory> delete = getDao().queryBuilder().whereOr(ArCategoryDao.Properties.Is_buildin.isNull(), ArCategoryDao.Properties.Is_buildin.eq(0)).buildDelete();
        try {
            delete.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteCategoryById(String str) {
        DeleteQuery<ArCategory> delete = getDao().queryBuilder().where(ArCategoryDao.Properties.Id.eq(str)).buildDelete();
        try {
            delete.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the category delete threw.
        ArDbHelper.deleteOnlineArsByCategory(str);
    }

    /**
     * Counts only built-in rows with that id; a user category with the same id is not counted.
     */
    public static boolean isCategoryExist(String str) {
        long count = getDao().queryBuilder().where(ArCategoryDao.Properties.Is_buildin.eq(1), ArCategoryDao.Properties.Id.eq(str)).count();
        PartyLog.debug(TAG, "isCategoryExist id=" + str + " count=" + count);
        return count > 0;
    }

    /**
     * Looks the row up by category id and copies its primary key before updating, so the key
     * already on the object is replaced; with no stored row nothing is written, and null is
     * ignored.
     */
    public static void updateCategory(ArCategory category) {
        if (category != null) {
            List<ArCategory> categories = getDao().queryBuilder().where(ArCategoryDao.Properties.Id.eq(category.getId())).list();
            if (categories == null || categories.size() <= 0) {
                PartyLog.debug(TAG, "BUG update() categories is empty category = [" + category.getId() + "]");
                return;
            }
            Long primaryId = categories.get(0).get_id();
            PartyLog.debug(TAG, "BUG update() categories is not empty category = [" + category.getId() + "] primaryId=" + primaryId);
            category.set_id( primaryId);
            try {
                getDao().update(category);
            } catch (Exception e) {
                PartyLog.warnWithTrace(TAG, e);
            }
        }
    }

    public static ArCategory queryCategoryById(String str) {
        // String.valueOf turns a null id into the text "null" for the query.
        WhereCondition eq = ArCategoryDao.Properties.Id.eq(String.valueOf(str));
        List<ArCategory> list = getDao().queryBuilder().where(eq).list();
        return (list == null || list.size() <= 0) ? null : list.get(0);
    }

    /**
     * Clears the pending new-effect count of the category whose ARs were just fetched, then
     * rechecks the prompt flag; a missing category or a zero count changes nothing.
     */
    public static void checkEffectStatusAfterFetch(String str) {
        PartyLog.debug(TAG, "checkEffectStatusAfterArFetched->category:" + str);
        ArCategory queryCategoryById = queryCategoryById(str);
        if (queryCategoryById != null && queryCategoryById.getSafeNewEffectCount() > 0) {
            queryCategoryById.setNewEffectCount(0);
            updateCategory(queryCategoryById);
            checkEffectStatus();
        }
    }

    /**
     * Only ever turns the prompt flag off, and leaves it as it is while any category, built-in
     * ones included, has pending new effects.
     */
    public static void checkEffectStatus() {
        PartyLog.debug(TAG, "checkEffectStatus->");
        boolean nonNullCount = false;
        for (ArCategory category : queryAllCategories()) {
            if (category.getSafeNewEffectCount() > 0) {
                nonNullCount = true;
                break;
            }
        }
        if (!nonNullCount) {
            NewEffectPromptPrefs.setShowPromptInCamera(false);
        }
    }
}
