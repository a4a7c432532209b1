package unnamed;

/**
 * A view side of a contract.
 */
public interface BaseView extends MvpView {
}
