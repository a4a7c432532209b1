/*
 * Base activity that builds, wires and tears down a presenter around the activity lifecycle:
 * onCreate restores state, creates and attaches the presenter, sets up views, then starts it;
 * onDestroy detaches it.
 */
package unnamed;

import android.os.Bundle;

public abstract class BaseMvpActivity<P extends Presenter> extends BaseActivity implements MvpView {

    protected P presenter;

    protected abstract P     createPresenter(Bundle savedInstanceState);
    protected abstract void  initViews();
    protected abstract void  readSavedState(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before createPresenter so restored fields are ready for it.
        readSavedState(savedInstanceState);
        presenter = createPresenter(savedInstanceState);
        presenter.attachView(this);
        initViews();
        if (presenter != null)
            presenter.start();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroy();
    }

}
