/*
 * Presenter for the effect list: it asks the model for a category's ArBeans, decides what a tapped
 * effect does, and turns download updates and EventBus category events into view calls. A tap
 * applies a valid effect, restores a broken local one, or downloads a missing one. A normal-type
 * download is remembered in pendingBean and applied when its unzip succeeds, unless the category
 * changed meanwhile. start registers for downloads and events; detachView unregisters both.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.renvozo.partynow.framework.component.download.MTUnzipTag;
import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class EffectPresenterImpl extends EffectContract.EffectPresenter implements DownloadManager2.DownloadCallback,
        EffectModelImpl.EffectModelCallback {

    /**
     * Category most recently requested through loadArByCategoryId2.
     */
    private String categoryId;
    /**
     * Download awaiting auto-apply. It is set only by startDownloadTask for normal AR types and
     * cleared by onRefresh, which runs on each user-driven load and each tap that gets past the
     * progress check.
     */
    private ArBean pendingBean;
    /**
     * Category named by the latest data event; it is consumed when a user-driven load of that
     * category completes.
     */
    private String lastFetchedCategory;

    public EffectPresenterImpl() {
        model = new EffectModelImpl(this);
    }

    @Override
    public void start() {
        DownloadManager2.registerCallback(this);
        EventBus.getDefault().register(this);

        if (!StorageUtil.hasEnoughDataStorage()) {
            if(view != null) {
                view.showToastRes(R.string.common_storage_error);
            }
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        DownloadManager2.unregisterCallback(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadArByCategoryId2(boolean eventChanged, String category) {
        // A user-driven load drops any pending auto-apply before switching category.
        if (!eventChanged) {
            onRefresh();
        }
        this.categoryId = category;
        PartyLog.debug("BasePresenter", "BUG loadArByCategoryId() called with: eventChanged = [" + eventChanged + "], categoryId = [" + category + "]");
        model.loadArByCategory(eventChanged, category);
    }

    /**
     * Called from model worker threads; the view update is posted to the UI thread.
     */
    @Override
    public synchronized void onListLoaded(boolean eventChanged, List<ArBean> list, String category) {
        if(view == null) {
            return;
        }
        boolean isCurPageVisible = view.isPageVisible();
        PartyLog.debugFormat("BasePresenter", "onListLoaded->eventChanged:%b categoryID:%s mLastFetchedCategory:%s categoryID:%s isCurPageVisible:%b",
                        eventChanged, category, lastFetchedCategory, categoryId, isCurPageVisible);

        // Example: an event for category b arrives while a is shown, so lastFetchedCategory
        // becomes b. When the user later picks b, the user-driven load completes with categoryId
        // b, the effect status check runs for b, and the marker is cleared.
        if (!eventChanged) {
            if (lastFetchedCategory != null && lastFetchedCategory.equals(categoryId)) {
                ArCategoryDbHelper.checkEffectStatusAfterFetch(category);
                lastFetchedCategory = null;
            }
        } else {
            lastFetchedCategory = category;
            // For an event-driven load, the check runs at once only if the page is visible and the
            // category is still current; the marker is kept either way.
            if (isCurPageVisible && category.equals(categoryId)) {
                ArCategoryDbHelper.checkEffectStatusAfterFetch(category);
            }
        }
        view.runOnUiThread(() -> {
            if (view != null) {
                view.onListLoaded(eventChanged, list, category);
            }
        });
    }

    /**
     * Inside this method, view is the tapped item View, while this.view is the MVP view.
     */
    @Override
    public void onItemClick(ArBean bean, View view, int position) {
        if (bean == null) { //异常值跳出
            return;
        }

        if (bean.isOfflineAr()) {
            // 下架
            onRefresh();
            // Offline effects are never downloaded: a valid one is applied, and otherwise its
            // local material is restored.
            if (bean.isValid()) {
                if (this.view != null) {
                    this.view.onArReady(bean, position, false, false);
                }
            } else {
                loadLocalMaterial(bean, view, position);
            }
            return;
        }

        //如果AR正在下载，忽略
        if (bean.showProgress()) {
            return;
        }

        onRefresh();
        if (bean.isValid()) {
            if (this.view != null) {
                this.view.onArReady(bean, position, false, false);
            }
        } else {
            if (bean.versionLimit()) {
                if (this.view != null) {
                    this.view.showToastResId(R.string.videotool_ar_version_limit_tips, true);
                }
                return;
            }

            // A hidden item view on an already unzipped bean is treated as broken material:
            // progress resets to 0, and the view shows the broken toast and refreshes the item.
            if (view != null && view.getVisibility() != View.VISIBLE && bean.hasUnzipped()) {
                if (this.view != null) {
                    bean.setProgress(0);
                    this.view.onMaterialBroken(bean, view, position); //修复素材逻辑
                }
                return;
            }

            // isNetworkReady shows its own toast on failure. The download starts only after the
            // item's fade-out, and startDownloadTask checks storage and network again.
            if (this.view != null && this.view.hasEnoughStorage() && this.view.isNetworkReady()) {
                this.view.fadeOutThenRun(bean, view, () -> {
                    startDownloadTask(bean, position);
                });
            }
        }
    }

    @Override
    public void onTaskUpdate(final int taskId, final int status, String url, int errorCode, long current, long total, int percent, final Object obj) {
        // Only a successful unzip tagged with an ArBean marks the bean unzipped and writes it
        // synchronously before the auto-apply checks run.
        if (status == 6 && obj != null && obj instanceof MTUnzipTag) {
            final MTUnzipTag tag = (MTUnzipTag) obj;
            BaseBean extra = tag.getExtra();
            if (extra != null && extra instanceof ArBean && tag.unzipSuccess()) {
                ArBean bean = (ArBean) extra;
                bean.setIs_unzipped(true);
                model.updateTaskData2(bean, false);
                // 自动应用
                if (pendingBean != null) {
                    // 校验分类
                    if (!categoryId.equals(pendingBean.getCategory_id())) {
                        PartyLog.debug("BasePresenter", "onDownloadComplete and will not applay(category is switch)");
                        pendingBean = null;
                    } else {
                        // 校验 id
                        String beanId = bean.getAr_id();
                        // Auto-apply needs the pending bean's category to still be current and its
                        // id to match the finished download.
                        if (beanId != null && beanId.equals(pendingBean.getAr_id())) {
                            view.onArDownloaded(bean);
                        }
                    }
                }
            }
        }
        // Every update, whatever its status, is forwarded to the UI thread; isUnzip is true only
        // for a tag whose unzip succeeded.
        if (view != null) {
            view.runOnUiThread(() -> {
                if (view != null) {
                    view.updateTaskState(taskId, status, percent, obj != null && obj instanceof MTUnzipTag && ((MTUnzipTag) obj).unzipSuccess());
                }
            });
        }
    }

    @Override
    public void onRestoreProgress(ArBean bean, int percent) {
        if (view != null) {
            view.updateProgress(percent);
            // Percent 100 closes the loading dialog shown by loadLocalMaterial.
            if (percent == 100) {
                view.hideLoading();
            }
        }
    }

    @Override
    public void onRefresh() {
        pendingBean = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArDataEvent(TextHolder event) {
        if (event != null) {
            String newCategory = event.getValue();
            PartyLog.debug("BasePresenter", "BUG onArDataEvent() called with: event = [" + event + "] category=" + newCategory + " mCategoryID=" + categoryId);
            // An event for the shown category reloads it as event-driven; any other category is
            // only remembered for the next user-driven load.
            if (TextUtils.equals(newCategory, categoryId)) {
                loadArByCategoryId2(true, newCategory);
            } else {
                lastFetchedCategory = newCategory;
            }
        }
    }

    /**
     * Returns the download task id, or 0 when nothing was started. A storage or network failure
     * refreshes the item so its state is redrawn.
     */
    private int startDownloadTask(ArBean bean, int position) {
        if (bean == null) {
            return 0;
        }
        if (view != null) {
            if (!view.hasEnoughStorage()) {
                view.refreshItem(position);
                return 0;
            }
            if (!view.isNetworkReady()) {
                view.refreshItem(position);
                return 0;
            }
        }
        String url = bean.getAr_url();
        String path = bean.getDownloadPath();
        int taskId = DownloadManager2.download(url, path, new MTUnzipTag().setZipPath(path).setExtraPath(bean.getExtractPath()).setRatio(0.2f).setExtra(bean));
        bean.setTaskId(taskId);
        bean.setIs_unzipped(false);
        model.updateTaskData2(bean, true);
        PartyLog.debug("BasePresenter", "startTask() 开始下载 id=" + taskId + " 对应AR(id=" + bean.getAr_id() + " category=" + bean.getCategory_id() + ")");

        if (bean.isNormalARType()) {
            pendingBean = bean;
        }
        return taskId;
    }

    private void loadLocalMaterial(ArBean bean, View view, int position) {
        if (bean == null) {
            return;
        }
        if (this.view != null && !this.view.hasEnoughStorage()) {
            return;
        }
        // The toast and loading dialog follow whatever restoreZip returns; onRestoreProgress
        // closes the dialog once the restore reports 100.
        model.restoreZip(bean);
        if (this.view != null) {
            this.view.showToastResId(R.string.videotool_ar_local_material_broken, true);
            this.view.showLoading();
        }
    }

}
