package unnamed;

/**
 * Lets a source hand its observers to the given registry.
 */
public interface ObservableSource<Observer> {
    /**
     * 注册观察者
     * @param obs 观察者
     */
    void subscribe(ObserverRegistry<Observer> obs);
}
