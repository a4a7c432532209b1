/*
 * Base fragment that binds a presenter to the fragment's view lifecycle, attaching it whenever a
 * view exists and detaching it when the view goes away.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * Presenter lives from onCreate; it is detached in onDestroyView and reattached when the view is
 * recreated.
 */
public abstract class BaseMvpFragment<P extends Presenter> extends BaseFragment implements MvpView {

    protected P presenter;

    protected abstract P createPresenter();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (presenter != null)
            presenter.attachView(this);
        // Views are built before initData and start, so both may touch them.
        initViews(view, savedInstanceState);
        initData();
        if (presenter != null)
            presenter.start();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter object survives here; onViewCreated reattaches the same instance if
            // the view is rebuilt.
            presenter.detachView();
        }

        super.onDestroyView();
    }


}
