/*
 * Base presenter holding the attached view and a model; detachView nulls the view reference.
 */
package unnamed;

public abstract class BasePresenter<T extends MvpView, M> implements Presenter<T> {

    protected T view;
    protected M model;

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

}
