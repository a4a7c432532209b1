/*
 * Singleton that builds two built-in AR categories and their AR beans in static lists and
 * reconciles them with the database and the remote resource API. initialize copies and unzips the
 * bundled material zip and rewrites the built-in database rows when they are missing or invalid.
 * syncOnlineCategories and getArBeans pull online data, write it through the db helpers and
 * announce changes on EventBus. The copying flag marks a copy in progress so callers can skip it
 * or show loading, and AppConfigure's request time throttles online syncing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.EventBus;

public class ArManager {
    private static volatile ArManager instance;
    /**
     * Built-in categories created in the constructor and overlaid with saved counters;
     * syncOnlineCategories changes these same objects in place.
     */
    private static final List<ArCategory> categories = new ArrayList<>();
    /**
     * Order matters: the constructor adds the second-declared bean first, so categories.get(0)
     * takes that bean and categories.get(1) takes ar_mhj.
     */
    private static final List<ArBean> arBeans = new ArrayList<>();
    /**
     * Starts as the built-in categories; setCachedCategories replaces its contents only when given
     * a non-empty list.
     */
    private static final List<ArCategory> cachedCategories = new ArrayList<>();
    /**
     * doInitialize sets this on every path, whether or not the copy and unzip succeeded.
     */
    public static volatile boolean initialized = false;
    private ResourceApi remoteDataSource;
    private DisplayImageOptions displayOptions;

    private AtomicBoolean copying = new AtomicBoolean();

    private ArManager() {
        ArBean ar_mhj = new ArBean("1803151120", "_mhj", "mihuanji.png",
                1043, "07", 0, "4", true, Integer.MAX_VALUE);
        arBeans.add(new ArBean("1803151117", "_ccy", "chaociyuan.png",
                1051, "05", 0, "3", true, Integer.MAX_VALUE));
        arBeans.add(ar_mhj);

        categories.add(new ArCategory("3", 1, 1, "guzhangfeng_cn_1.5.0.png"
                , "guzhangfeng_cn_1.5.0.mp4", "guzhangfeng_en_1.5.0.png"
                , "guzhangfeng_en_1.5.0.mp4", 1, arBeans.get(0), Integer.MAX_VALUE));
        categories.add(new ArCategory("4", 1, 1, "mihuanmeng_cn_1.5.0.png"
                , "mihuanmeng_cn_1.5.0.mp4", "mihuanmeng_en_1.5.0.png"
                , "mihuanmeng_en_1.5.0.mp4", 1, arBeans.get(1), Integer.MAX_VALUE - 1));

        // Saved counters are applied before the snapshot below, and addAll copies references, so
        // cachedCategories shares the updated objects.
        loadPersistData();

        // 默认使用本地内置分类作为缓存cachedCategories
        cachedCategories.addAll(categories);
    }

    private void loadPersistData() {
        List<ArCategory> persistedCats = ArCategoryDbHelper.queryBuiltinCategories();

        if (persistedCats == null || persistedCats.isEmpty()) {
            return;
        }
        PartyLog.debug("ArManager", "loadPersistData called persistedCats:" + persistedCats);

        Map<String, ArCategory> map = new HashMap<>();
        for (ArCategory cat : persistedCats) {
            map.put(cat.getId(), cat);
        }

        for (ArCategory cat : categories) {
            // A built-in id missing from the persisted rows keeps its defaults.
            ArCategory temp = map.get(cat.getId());
            if (temp == null) {
                continue;
            }
            // Only these four counters come from the database; everything else on each built-in
            // category stays as the constructor set it.
            cat.setNewEffectCount(temp.getNewEffectCount());
            cat.setUpperCounter(temp.getUpperCounter());
            cat.setLastUpperTime(temp.getLastUpperTime());

            cat.setCount(temp.getCount());
        }
    }

    /**
     * Double-checked locking; because instance is volatile, a thread that sees it non-null also
     * sees a fully constructed manager.
     */
    public static ArManager getInstance() {
        if (instance == null) {
            synchronized (ArManager.class) {
                if (instance == null) {
                    instance = new ArManager();
                }
            }
        }
        return instance;
    }

    // 初始化任务流程：1. 拷贝 2. 解压 3. 恢复存储数据
    public static void initialize() {
        getInstance().doInitialize();
    }

    private void clearCacheDirs() {
        // Only the two built-in category ids have their material directories removed before the
        // zip is extracted again.
        String category1 = PathUtils.getArMaterialDir() + File.separator + "3";
        String category2 = PathUtils.getArMaterialDir() + File.separator + "4";

        // 删除内置分类的AR素材目录
        FileUtils3.deleteFileOrDir(new File(category1), true);
        FileUtils3.deleteFileOrDir(new File(category2), true);
    }

    private void doInitialize() {
        // Both values hold readiness, true when the rows already exist and are valid; a false
        // value is what triggers the matching restore below.
        boolean needCategory = isCategoriesReady();
        boolean needAr = isArBeansReady();
        if (needCategory && needAr) {
            initialized = true;
            return;
        }

        AppConfigure.getInstance().resetRequestTime();
        // 1. copy assets/ar_material.zip
        // 2. unzip
        copying.set(false);

        // 删除之前的AR素材数据
        clearCacheDirs();
        // The copy runs synchronously with no progress listener, and its result only feeds the
        // log; the database rows are rewritten even if the copy failed.
        boolean copyResult = copyAndUnzip(null);

        // 3. restore persisted data
        if (!needCategory) {
            // The built-in categories are replaced as a whole, then ArCategoryGroup(false) tells
            // subscribers such as the presenter to reload.
            ArCategoryDbHelper.deleteBuiltinCategories();
            ArCategoryDbHelper.insertCategories(categories);
            initialized = true;

            // 通知分类数据已写入
            ArCategoryGroup group = new ArCategoryGroup(false); // isOnline = false
            EventBus.getDefault().post(group);
        } else {
            initialized = true;
        }

        if (!needAr) {
            ArDbHelper.deleteOfflineArs();
            ArDbHelper.insertArs(arBeans);
        }

        // log
        PartyLog.debug("ArManager",
                "初始化失败:拷贝解压" + (copyResult ? ("成功") : ("失败")) + ".");
    }

    private boolean isCategoriesReady() {
        // 内置列表的每个category在表里都存在且有效时，认为数据层准备就绪，否则须触发恢复
        if (categories == null || categories.size() == 0) {
            // A null or empty built-in list counts as ready, so no restore is triggered.
            return true;
        }
        for (ArCategory cat : categories) {
            boolean ok = ArCategoryDbHelper.isCategoryExist(cat.getId());
            boolean valid = cat.isValid();
            if (!ok || !valid) {
                return false;
            }
        }
        return true;
    }

    private boolean isArBeansReady() {
        // 判断逻辑同上
        if (arBeans == null || arBeans.size() == 0) {
            return true;
        }
        for (ArBean bean : arBeans) {
            boolean ok = ArDbHelper.isArExist(true, bean.getAr_id());
            if (bean.isValid() && ok) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    // online data(api) are ready to use
    public boolean isOnlineDataReady() {
        return AppConfigure.getInstance().canRequestNow();
    }

    /**
     * Matches only built-in categories by id; TextUtils.equals treats two nulls as equal.
     */
    private ArCategory findCategory(String id) {
        for (ArCategory category : categories) {
            if (TextUtils.equals(category.getId(), id)) {
                return category;
            }
        }
        return null;
    }

    public void syncOnlineCategories() {
        // 在线素材同步到数据库
        if (isOnlineDataReady()) {//在线数据检查频率限制
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
                PartyLog.debug("ArManager", "Network not working.");
                return;
            }

            // Marked before the request; a null response resets it below, while an empty list
            // keeps the mark.
            AppConfigure.getInstance().markRequestTime();
            // request ar categories
            List<ArCategory> onlineCategories = getRemoteDataSource().getArCategories();
            if (onlineCategories != null) {
                boolean hasPush = false;
                DisplayImageOptions displayOption = getDisplayOptions();
                List<ArCategory> offlineCategories = new ArrayList<>();
                for (ArCategory onlineCategory : onlineCategories) {
                    // Entries whose isOffline is true only update the built-in category with the
                    // same id and are left out of the sync list below; ids with no built-in match
                    // are dropped.
                    if (onlineCategory.isOffline()) {
                        ArCategory c = findCategory(onlineCategory.getId());
                        if (c == null) {
                            continue;
                        }

                        int originCount = c.getOriginCount();
                        int safeCount = onlineCategory.getSafeCount();
                        // isFirstIn compares the built-in's own safe and origin counts; when they
                        // match, the new-effect count is cleared without counting anything.
                        boolean isFirstIn = c.getSafeCount() == c.getOriginCount();
                        if (isFirstIn) {
                            c.setNewEffectCount(0);
                        } else {
                            boolean hasNew = false;
                            // Example, past the first-in check: with no stored upper counter, a
                            // stored safe count of 5 and an online safe count of 8, the new-effect
                            // count becomes 3. With a stored upper counter of 10 and an online one
                            // of 12, 2 is added to the current new-effect count. An online safe
                            // count of 0 clears the count and forces checkEffectStatus below.
                            if (safeCount == 0) {
                                c.setNewEffectCount(0);
                                hasPush = true;
                            } else if (c.getUpperCounter() == null) {
                                int temp = onlineCategory.getSafeCount() - c.getSafeCount();
                                hasNew = temp > 0;
                                c.setNewEffectCount(hasNew ? temp : 0);
                            } else {
                                int temp = onlineCategory.getUpperCounter() == null ? 0
                                        : onlineCategory.getUpperCounter() - c.getUpperCounter();
                                hasNew = temp > 0;
                                if (hasNew) {
                                    c.setNewEffectCount(c.getSafeNewEffectCount() + temp);
                                }
                            }
                            if (hasNew) {
                                //通知相机模式检查是否有“新”数据
                                NewEffectPromptPrefs.setShowPromptInCamera(true);
                            }
                        }
                        c.setLastUpperTime(onlineCategory.getLastUpperTime());
                        c.setUpperCounter(onlineCategory.getUpperCounter());
                        // The stored count is rebuilt from the built-in origin count plus the
                        // online safe count, for example 4 + 8 = 12.
                        c.setCount(originCount + safeCount);
                        ArCategoryDbHelper.updateCategory(c);

                        continue;
                    }
                    // 设置假数据为false
                    onlineCategory.setFake(false);
                    offlineCategories.add(onlineCategory);

                    // 预加载封面、分类列表图片
                    String cover = onlineCategory.getDisplayCover();
                    String url = onlineCategory.getVideo_url();
                    ImageLoaderHolder.getImageLoader().loadImage(cover, displayOption, null);
                    BaseApplication.evictUrl(url);
                }

                // hasPush is ORed with the sync result, so either a true result or a zero safe
                // count triggers checkEffectStatus. The posted group carries the full online list,
                // including the entries used only for built-in updates.
                hasPush = ArCategoryDbHelper.syncCategories(offlineCategories) || hasPush;
                ArCategoryGroup group = new ArCategoryGroup(true);
                group.setCategories(onlineCategories);
                EventBus.getDefault().post(group);
                if (hasPush) {
                    ArCategoryDbHelper.checkEffectStatus();
                }
            } else {
                // reset request prefs
                AppConfigure.getInstance().resetRequestTime();
            }
        }
    }

    public List<ArBean> getArBeans(String categoryId) {
        // Returns null without network or when the API returns null. Every returned bean is marked
        // online and non-fake before syncArs, which also gets the parent's new-effect count, or 0
        // if the category is not stored. A TextHolder event for the category is posted only after
        // the sync.
        List<ArBean> beans = null;
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            PartyLog.debug("ArManager", "Network not working.");
            return null;
        }

        beans = getRemoteDataSource().toApiPath(categoryId);
        if (beans != null) { // request online API
            for (ArBean bean : beans) {
                bean.setOffline(false);//在线数据
                bean.setFakeAr(false);//非假数据
            }
            ArCategory parent = ArCategoryDbHelper.queryCategoryById(categoryId);
            int newEffectCount = parent == null ? 0 : parent.getSafeNewEffectCount();
            ArDbHelper.syncArs(categoryId, beans, newEffectCount);
            // write offline zip state to persistence
            ArDbHelper.updateUnzipStateByCategory(categoryId);
            TextHolder textHolder = new TextHolder(categoryId);
            EventBus.getDefault().post(textHolder);
        }
        return beans;
    }

    public boolean copyAndUnzip(UnzipProgressListener callback) {
        boolean ok = false;
        // A call made while copying is set returns false without touching any files. After
        // extraction the temporary zip is deleted whether or not the unzip succeeded; if the asset
        // copy fails, nothing is unzipped and false is returned.
        if (!copying.get()) {

            copying.set(true);
            String tempZipPath = PathUtils.getArMaterialPath("ar_material.zip");
            boolean copyOk = FileUtils3.copyAsset(BaseApplication.getInstance2(), "ar_material.zip", tempZipPath);
            if (copyOk) {
                ok = ZipExtractor.unzip(tempZipPath, PathUtils.getArMaterialDir(), callback);
                PartyLog.debug("ArManager", "copyAndUnzip result=" + ok);
                boolean deleteOk = FileUtils3.deleteFile(tempZipPath);
                PartyLog.debug("ArManager", "delete tmp file:" + deleteOk);
            } else {
                PartyLog.debug("ArManager", "copy failed.");
            }
            // Cleared after both success and failure so a later restore can run.
            copying.set(false);
        }
        return ok;
    }

    public boolean isCopying() {
        return copying.get();
    }

    public DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.videotool_ar_gif_placeholder) // placeholder
                    .build();
        }
        return displayOptions;
    }

    private ResourceApi getRemoteDataSource() {
        if (remoteDataSource == null) {
            remoteDataSource = new ResourceApi();
        }
        return remoteDataSource;
    }

    /**
     * 更新缓存的分类列表；传入空列表时保留原缓存
     */
    public static void setCachedCategories(List<ArCategory> categories) {
        if (categories != null && categories.size() > 0) {
            cachedCategories.clear();
            cachedCategories.addAll(categories);
        }
    }

    /**
     * Returns the live static list, so callers see later replacements, and any change they make
     * alters the cache.
     */
    public static List<ArCategory> getCachedCategories() {
        return cachedCategories;
    }

    public void resetSync() {
        AppConfigure.getInstance().resetRequestTime();
    }
}
