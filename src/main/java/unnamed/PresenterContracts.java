/*
 * Declares the view interface and abstract presenter base that TipsPresenter extends.
 */
package unnamed;

public class PresenterContracts {

    public interface PresenterView extends MvpView {

    }

    public static abstract class BasePresenter extends unnamed.BasePresenter<PresenterView, Object> {
    }
}
