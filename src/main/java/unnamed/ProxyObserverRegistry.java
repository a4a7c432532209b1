/*
 * Keeps a list of observers and a lazily built dynamic proxy of the observer interface. A call to
 * any non-Object method on the proxy runs that method on each registered observer in insertion
 * order, while holding the registry's lock.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ProxyObserverRegistry<Observer> implements ObserverRegistry<Observer> {

    protected final List<Observer> observers = new ArrayList<Observer>();
    private volatile Observer proxy;

    @Override
    public void addObserver(Observer callback) {
        if (null == callback) throw new NullPointerException("observer == null");
        synchronized (this) {
            // Duplicates, judged by equals, are ignored, so each observer is notified once per
            // call.
            if (!observers.contains(callback)) {
                observers.add(callback);
            }
        }
    }

    @Override
    public int size() {
        return observers.size();
    }

    @Override
    public Observer getProxy() {
        if (null == proxy) {
            //双重检查
            synchronized (this) {
                if (null == proxy) {
                    final ProxyHandler handler = new ProxyHandler();
                    // The interface is read from the generic superclass's type argument. The
                    // registry must therefore be a subclass that fixes Observer to an interface,
                    // such as new ProxyObserverRegistry<StateListener>() {}; a direct instance
                    // fails this cast.
                    final Class<?>[] intfaces = new Class<?>[]{
                            (Class<?>) ((ParameterizedType)
                                    getClass()
                                            .getGenericSuperclass())
                                            .getActualTypeArguments()[0]
                    };

                    proxy = (Observer) Proxy.newProxyInstance(
                            handler.getClass().getClassLoader(),
                            intfaces,
                            handler
                    );
                }
            }
        }

        return proxy;
    }


    class ProxyHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws IllegalAccessException, InvocationTargetException {
            if (method.getDeclaringClass() == Object.class) {
                final String name = method.getName();
                // Object methods are answered here by identity and are not forwarded to observers.
                if ("equals".equals(name)) return proxy == args[0];
                if ("hashCode".equals(name)) return System.identityHashCode(proxy);
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            synchronized (ProxyObserverRegistry.this) {
                // An observer that throws stops the rest of this call. Its exception reaches the
                // caller wrapped in an InvocationTargetException, which the proxy wraps in turn in
                // an UndeclaredThrowableException.
                for (final Observer observer : observers) method.invoke(observer, args);
            }
            // 返回值总是 null，观察者方法的返回值被忽略
            return null;
        }
    }
}
