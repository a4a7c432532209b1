/*
 * Presenter for tips that does nothing on start; detaching defers to the base.
 */
package unnamed;

public class TipsPresenter extends PresenterContracts.BasePresenter {

    @Override
    public void start() {

    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
