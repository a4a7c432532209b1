/*
 * Collects observers of one interface and hands out one proxy that notifies them all.
 */
package unnamed;

public interface ObserverRegistry<Observer> {
    void addObserver(Observer callback);

    int size();

    /**
     * 获取代理对象，调用方法时，
     * 会将该方法调用转发到所有的观察者的同名方法
     * @return 获取代理对象
     */
    Observer getProxy();
}
