/*
 * A presenter for PresenterContracts2 whose start does nothing.
 */
package unnamed;

public class DefaultPresenter extends PresenterContracts2.Presenter {
    @Override
    public void start() {
    }
}
