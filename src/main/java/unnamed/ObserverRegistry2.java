package unnamed;

public interface ObserverRegistry2 {
    void registerObserver(Observer observer);

    void unregisterObserver(Observer observer);

    Observer obtainObserver(Observer.Factory observerFactory);
}
