/*
 * Groups the three MVP roles of the AR effect list. An abstract presenter is bound to the view and
 * model types, a model loads and stores ArBean records, and a view is driven by the presenter with
 * load results, download progress and user feedback.
 */
package unnamed;

import android.view.View;

import com.renvozo.partynow.framework.model.bean.ArBean;

import java.util.List;

public class EffectContract {

    public abstract static class EffectPresenter extends BasePresenter<EffectView, EffectModel> {
        /**
         * eventChanged is true when a data event triggered the load, and false when the user chose
         * the category.
         */
        public abstract void loadArByCategoryId2(boolean eventChanged, String category);
        public abstract void onItemClick(ArBean bean, View view, int position);

        public abstract void onRefresh();
    }

    public interface EffectModel extends BaseModel {
        void loadArByCategory(boolean eventChanged, String category);

        void updateTaskData2(ArBean bean, boolean async);

        /**
         * Returns whether a restore was started, not whether it finished.
         */
        boolean restoreZip(ArBean bean);
    }

    public interface EffectView extends MvpView {
        void onListLoaded(boolean eventChanged, List<ArBean> list, String category);

        void updateTaskState(int taskId, int status, int progress, boolean isUnzip);

        void onArReady(ArBean arBean, int position, boolean toBroadcast, boolean format);

        void onArDownloaded(ArBean arBean);

        void refreshItem(int position);

        void fadeOutThenRun(ArBean bean, View view, Runnable run);

        boolean hasEnoughStorage();

        boolean isNetworkReady();

        void onMaterialBroken(ArBean bean, View foregroundView, int position);

        boolean isPageVisible();

        void showLoading();

        void hideLoading();

        void updateProgress(int mProgress);

        void showToastResId(int resId, boolean longShow);
    }
}
