/*
 * Declares the MVP contract for the AR category screen: the view the presenter drives, an abstract
 * presenter base that adds download cancelling and category clicks, and the model for local
 * loading, online syncing, fetching a category's AR list, restoring the bundled zip and saving
 * task state.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.ArCategory;

import java.util.List;

public class ArCategoryContract {
    public interface ArCategoryView extends MvpView {
        void showCategories(boolean requestOnline, List<ArCategory> categories);
        void openCategory(ArCategory category);

        void updateProgress(ArCategory category, int progress);

        void showDownloadDialog();
        boolean isLoadingEnabled();
        boolean isViewActive();
        void updateDownloadProgress(ArCategory category, int taskId, int state, int progress);

        boolean canPlayAr();

        void showToastResId(int keyResId, boolean canLongTips);
    }

    public static abstract class ArCategoryPresenterBase extends BasePresenter<ArCategoryView, ArCategoryModel> {
        /*** 是否手动取消了下载*/
        public abstract boolean isDownloadCancelled();

        /**
         * 手动取消下载
         */
        public abstract void cancelDownload();

        public abstract void onCategoryClick(int category_id, ArCategory category);
    }

    public interface ArCategoryModel extends BaseModel {
        void loadCategories(boolean forceRefresh);// 从本地数据库加载所有分类

        void getOnlineCategories();

        void fetchOnlineAr(ArCategory category);
        /**
         * Returns false when no restore was started; the presenter shows the download dialog only
         * on true.
         */
        boolean restoreZip();
        void updateTaskState(ArCategory category, boolean enqueue);
    }
}
