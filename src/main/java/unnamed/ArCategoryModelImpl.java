/*
 * Runs the category model's database, network and unzip work on ThreadUtils background runnables.
 * Local loading and zip restore report back through the ModelCallback given at construction, and
 * ArCategoryPresenter passes itself as that callback. Online syncing and AR fetching work through
 * ArManager, which announces results on EventBus. Callbacks can arrive on a worker thread, so the
 * receiver has to switch to the UI thread itself.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;

import java.util.List;

public class ArCategoryModelImpl implements ArCategoryContract.ArCategoryModel {
    /**
     * When this is null, loadCategories and restoreZip do nothing. It is checked again inside the
     * background work before each callback.
     */
    private ModelCallback listener;
    public ArCategoryModelImpl(ModelCallback listener) {
        this.listener = listener;
    }

    public interface ModelCallback {
        void onCategoriesLoaded(boolean online, List<ArCategory> categories);
        void showLoading();
        void onProgress(int progress);
    }

    /**
     * Does nothing without a callback. The flag does not affect the query and is passed unchanged
     * to onCategoriesLoaded; the presenter passes false on start and true after an ArCategoryGroup
     * event.
     */
    @Override
    public void loadCategories(final boolean online) {
        // 从本地数据库读取分类
        if (listener != null) {
            ThreadUtils.NamedRunnable t = new ThreadUtils.NamedRunnable("ArCategoryModel loadCategory"){

                @Override
                public void doWork() {
                    List<ArCategory> categories = ArCategoryDbHelper.queryAllCategories();
                    if (listener != null) {
                        listener.onCategoriesLoaded(online, categories);
                    }
                }
            };
            ThreadUtils.execute(t);
        }
    }

    @Override
    public void getOnlineCategories() {
        // Skipped while ArManager's request throttle refuses; syncOnlineCategories checks the
        // throttle again on the worker thread.
        if (ArManager.getInstance().isOnlineDataReady()) {
            ThreadUtils.NamedRunnable t = new ThreadUtils.NamedRunnable("ArCategoryModel getOnlineCategory") {
                @Override
                public void doWork() {
                    ArManager.getInstance().syncOnlineCategories();
                }
            };
            ThreadUtils.execute(t);
        }
    }

    @Override
    public void fetchOnlineAr(final ArCategory category) {
        // A null category or no network makes this a silent no-op; getArBeans checks the network
        // again on the worker thread.
        if (category != null && NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            final String categoryId = category.getId();
            String tag = "@getOnlineAr(" + categoryId + ")";
            ThreadUtils.NamedRunnable t = new ThreadUtils.NamedRunnable("ArCategoryModel" + tag) {
                @Override
                public void doWork() {
                    PartyLog.debug("ArCategoryModel", "BUG getOnlineAr() execute() called categoryId=" + categoryId);
                    ArManager.getInstance().getArBeans(categoryId);
                }
            };
            ThreadUtils.execute(t);
        }
    }

    @Override
    public boolean restoreZip() {
        // Returns true only when a copy was scheduled. While a copy is already running it shows
        // the loading toast and returns false, so the presenter does not show another download
        // dialog.
        if (listener == null) {
            return false;
        }

        boolean copying = ArManager.getInstance().isCopying();
        if (copying) {
            listener.showLoading();
            return false;
        } else {
            ThreadUtils.NamedRunnable t = new ThreadUtils.NamedRunnable("ArCategoryModel@restoreZip") {
                @Override
                public void doWork() {
                    ArManager.getInstance().copyAndUnzip(progress -> {
                        // 拷贝解压在后台线程，进度回调由listener切回UI线程
                        if (listener != null) {
                            listener.onProgress(progress); //view.runOnUiThread()回调
                        }
                    });
                }
            };
            ThreadUtils.execute(t);
        }

        return true;
    }

    /**
     *
     * @param incall true时在后台线程执行
     */
    @Override
    public void updateTaskState(final ArCategory category, boolean incall) {
        if (category == null) return;
        // With false, the database writes run on the caller's thread. The presenter passes false
        // from its download callback and true when it starts a download.
        if (incall) {
            ThreadUtils.NamedRunnable t = new ThreadUtils.NamedRunnable("ArCategoryModel@updateTaskData(" + category.getId() + ")") {
                @Override
                public void doWork() {
                    updateCategoryTaskState2(category);
                }
            };
            ThreadUtils.execute(t);
        } else {
            updateCategoryTaskState2(category);
        }
    }

    private void updateCategoryTaskState2(ArCategory category) {
        if (category != null) {
            PartyLog.debug("ArCategoryModel",
                    "BUG updateCategoryTaskState() called with: category = [" + category.getId() + "]");
            ArCategoryDbHelper.updateCategory(category);
            ArBean resource = category.getFirst_resource();
            // The category row is written first, then the first resource's unzip flag is copied to
            // its AR row by id; a category without a first resource only updates its own row.
            if (resource != null) {
                ArDbHelper.updateUnzipState(resource.getAr_id(), resource.hasUnzipped());
            }
        }
    }
}
