/*
 * Pairs an empty MVP view interface with an abstract presenter typed on it, with Object as the
 * second type argument.
 */
package unnamed;

public class PresenterContracts2 {

    public interface PresenterView extends MvpView{

    }

    public static abstract class Presenter extends BasePresenter<PresenterView, Object> {
    }
}
