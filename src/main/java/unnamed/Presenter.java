/*
 * Presenter contract: attach a view, start work, detach the view.
 */
package unnamed;

public interface Presenter<T extends MvpView> {

    void attachView(T view);

    void start();

    void detachView();
}
