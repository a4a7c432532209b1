/*
 * Declares the contract for a paged screen. The view shows messages and a loading state, and the
 * abstract presenter has title, lifecycle, refresh and load-more hooks.
 */
package unnamed;

public class PageContract {

    public interface View2 extends MvpView {

        void showMessage(int antiSpamRecommend, String msg);

        void showLoading();

        void hideLoading();
    }

    public abstract static class Presenter extends BasePresenter<View2, Object> {
        public abstract String getTitle();

        public abstract void onStart();

        public abstract void onStop();

        public abstract void onRefresh();

        public abstract void onLoadMore();

        public abstract void onDestroy();
    }
}
