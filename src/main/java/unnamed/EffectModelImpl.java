/*
 * Backs the effect list with ArDbHelper and ArManager, running each database query, asynchronous
 * update and zip restore on a ThreadUtils worker. Results return through EffectModelCallback on
 * that worker thread, so the receiver must move to the UI thread itself, as the presenter does.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.ArBean;

import java.util.List;

public class EffectModelImpl implements EffectContract.EffectModel {

    /**
     * May be null; each callback call checks for it first.
     */
    private EffectModelCallback callback;

    public EffectModelImpl(EffectModelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadArByCategory(final boolean eventChanged, final String categoryId) {
        final String name = "@loadArByCategoryId(" + categoryId + ")";
        // The category id is passed back to the callback unchanged along with the query results.
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("EffectModel" + name) {
            @Override
            public void doWork() {
                List<ArBean> beans = ArDbHelper.queryArsByCategory(categoryId);
                if (callback != null) {
                    callback.onListLoaded(eventChanged, beans, categoryId);
                }
            }
        });
    }

    @Override
    public void updateTaskData2(final ArBean bean, boolean async) {
        if (bean == null) {
            return;
        }

        // With async false, the row is written on the calling thread before this method returns.
        if (async) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("EffectModel@updateTaskData(" + bean.getAr_id() + ")") {
                @Override
                public void doWork() {
                    ArDbHelper.updateAr(bean);
                }
            });
        } else {
            ArDbHelper.updateAr(bean);
        }
    }

    @Override
    public boolean restoreZip(final ArBean bean) {
        boolean started = false;
        // No restore is queued without a callback or while ArManager is already copying. A true
        // result means the task was queued, not that the unzip finished; progress then arrives
        // through onRestoreProgress.
        if (callback != null && !ArManager.getInstance().isCopying()) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("EffectModel@restoreZip") {
                @Override
                public void doWork() {
                    ArManager.getInstance().copyAndUnzip(new UnzipProgressListener() {
                        @Override
                        public void onProgress(int percent) {
                            if (callback != null) {
                                callback.onRestoreProgress(bean, percent);
                            }
                        }
                    });
                }
            });
            started = true;
        }
        return started;
    }

    public interface EffectModelCallback {
        void onListLoaded(boolean eventChanged, List<ArBean> list, String category);

        void onRestoreProgress(ArBean bean, int percent);
    }

}
