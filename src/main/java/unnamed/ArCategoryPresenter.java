/*
 * Drives the AR category screen. start registers with EventBus and DownloadManager2, loads stored
 * categories and, when the view allows loading, starts an online sync whose ArCategoryGroup event
 * reloads the list; detachView must undo both registrations. A click goes through applyLogic,
 * which opens the category, restores the bundled zip or starts a zip download tracked by
 * pendingTaskId. Model and download callbacks reach the view through runOnUiThread, and progress
 * is always reported against currentCategory.
 */
package unnamed;

import com.renvozo.partynow.framework.component.download.MTUnzipTag;
import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArCategoryPresenter extends ArCategoryContract.ArCategoryPresenterBase
        implements DownloadManager2.DownloadCallback, ArCategoryModelImpl.ModelCallback {
    /**
     * Set on each click; both zip-restore progress and download progress are reported to the view
     * against this category.
     */
    private ArCategory currentCategory;

    private boolean cancelled;

    /**
     * Id returned by DownloadManager2.download for the latest download, and 0 until one starts;
     * onTaskUpdate ignores every other id, and cancelDownload pauses this one.
     */
    private int pendingTaskId;

    public ArCategoryPresenter() {
        this.model = new ArCategoryModelImpl(this);
    }

    @Override
    public void start() {

        EventBus.getDefault().register(this);
        DownloadManager2.registerCallback(this);
        if (!StorageUtil.hasEnoughDataStorage()) {
            if (view != null) {
                view.showToastRes(R.string.common_storage_error);
            }
        }
        loadCategories(false);
        // The online sync is skipped when no view is attached or loading is disabled; the local
        // load above runs either way.
        boolean isLoadingEnabled = view != null && view.isLoadingEnabled();
        if (isLoadingEnabled) {
            model.getOnlineCategories();// 请求线上categories
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
        DownloadManager2.unregisterCallback(this);
    }

    public void loadCategories(boolean onlyReadPersist) {
        model.loadCategories(onlyReadPersist);
    }

    @Override
    public void onCategoryClick(int category_id, ArCategory category) {
        if (category == null) return;
        currentCategory = category;
        ArBean resource = currentCategory.getFirst_resource();
        // The click is dropped only when isARCore is true and an attached view reports that it
        // cannot play AR; with no view attached, applyLogic still runs.
        if (!currentCategory.isARCore() || view == null || view.canPlayAr()) {
            applyLogic(resource, currentCategory);
        }
    }

    @Override
    public void onCategoriesLoaded(boolean online, List<ArCategory> categories) {
        if (view != null) {
            // Reached from a worker thread; view is checked again inside the posted task because
            // it may detach before the task runs.
            view.runOnUiThread(() -> {
                if (view != null) {
                    view.showCategories(online, categories);
                }
            });
        }

    }

    @Override
    public void onProgress(int progress) {
        if (view != null) {
            view.runOnUiThread(() -> {
                if (view != null) {
                    view.updateProgress(currentCategory, progress);
                }
            });
        }
    }

    @Override
    public void showLoading() {
        if (view != null) {
            view.showToastRes(R.string.common_loadding_progress);
        }
    }

    @Override
    public boolean isDownloadCancelled() {
        return cancelled;
    }

    @Override
    public void cancelDownload() {
        cancelled = true;
        DownloadManager2.pause(pendingTaskId);
    }

    @Override
    public void onTaskUpdate(int taskId, int state, String filepath, int retryCount, long recvLen, long totalLen, int progress, Object obj) {
        if (pendingTaskId == taskId) {

            // 6: 解压阶段的状态
            if (state == 6 && obj != null && obj instanceof MTUnzipTag) {
                MTUnzipTag unzipTag = (MTUnzipTag) obj;
                BaseBean tag = unzipTag.getExtra();
                // A successful unzip marks the category's first resource as unzipped and saves it
                // synchronously on this callback thread before the progress is passed to the view.
                if (tag != null && tag instanceof ArCategory && unzipTag.unzipSuccess()) {
                    ArCategory category = (ArCategory) tag;
                    ArBean resource = category.getFirst_resource();
                    if (resource != null) {
                        resource.setIs_unzipped(true);
                        model.updateTaskState(category, false);//非异步线程
                    }
                }
            }

            if (view != null) {
                view.runOnUiThread(() -> {
                    if (view != null) {
                        view.updateDownloadProgress(currentCategory, taskId, state, progress);
                    }
                });
            }
        }
    }


    /**
     * ArManager posts ArCategoryGroup after rewriting the built-in categories and whenever the
     * online API returns a list; either way the list is read again from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArCategoryEvent(ArCategoryGroup arCategoryEvent) {
        loadCategories(true);
    }

    private void applyLogic(ArBean bean, ArCategory category) {
        // Offline categories open directly when the first resource is valid or the category is
        // fake. Otherwise, with an active view, the download dialog is shown only if restoreZip
        // actually started a copy. Every non-fake offline category also refreshes its AR list from
        // the network.
        if (category.isOffline() == true) {
            boolean fakeData = category.isFake();

            // local category or local ar
            if ((bean != null && bean.isValid()) || fakeData) {
                if (view != null) {
                    view.openCategory(category);
                }
            } else { // copying or unzip failed
                boolean viewActive = false;
                if (view != null && view.isViewActive()) {
                    viewActive = true;
                }
                if (viewActive && model.restoreZip()) {// 恢复内置素材zip
                    cancelled = false;
                    if (view != null) {
                        view.showDownloadDialog();
                    }
                }
            }
            if (!fakeData) { //非假数据，请求分类中的AR列表
                model.fetchOnlineAr(category);
            }
        } else { // online logic
            if (bean != null && bean.versionLimit()) {
                if (view != null) {
                    view.showToastRes(R.string.videotool_ar_version_limit_tips);
                }
                return;
            }

            boolean download_now = false; // bean为null或者bean有效，直接打开列表
            if (bean == null || bean.isValid()) {

                ;
            } else {
                download_now = true;
            }

            // Cases: with network, a null or valid resource fetches the AR list and opens the
            // category, while an invalid one also fetches but starts a download only if the view
            // is active. Without network, a null or valid resource opens the category, and an
            // invalid one shows only the network error toast.
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2());
            if (networkAvailable) {
                model.fetchOnlineAr(category); // 请求在线AR

                if (download_now) {
                    // category -> ar_beans;
                    boolean viewActive = false;
                    if (view != null && view.isViewActive()) {
                        viewActive = true;
                    }

                    if (viewActive) { // 有active view
                        if (view != null) {
                            view.showDownloadDialog();
                        }

                        cancelled = false;
                        // zip resource
                        String url = bean.getAr_url();
                        String downloadPath = bean.getDownloadPath();
                        // The tag carries the zip path, the resource's extract path and the
                        // category as its extra; onTaskUpdate reads that extra back when the unzip
                        // state arrives.
                        this.pendingTaskId = DownloadManager2.download(url, downloadPath,
                                new MTUnzipTag().setZipPath(downloadPath)
                                        .setExtraPath(bean.getExtractPath())
                                        .setRatio(0.2f)
                                        .setExtra(category)
                        );

                        // The task id and a cleared unzip flag are set on the resource before the
                        // background write, so the write saves the cleared unzip flag.
                        bean.setTaskId(pendingTaskId);

                        // 重置解压标志
                        bean.setIs_unzipped(false);

                        // update category state
                        model.updateTaskState(category, true);
                        PartyLog.debug("ArCategoryPresenter",
                                "doApplyLogic() 开始下载 id=" + pendingTaskId + " 对应AR(id=" + bean.getAr_id()
                                + " category=" + bean.getCategory_id() + ")");
                    }
                } else {
                    if (view != null) {
                        view.openCategory(category);
                    }
                }
            } else {
                if (download_now) {
                    if (this.view != null) {
                        this.view.showToastResId(R.string.common_network_error, true);
                        return;
                    }
                    return;
                } else {
                    if (view != null) {
                        view.openCategory(category);
                    }
                }
            }
        }
    }

}
