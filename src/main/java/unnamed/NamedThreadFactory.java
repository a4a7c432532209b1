/*
 * Every thread this factory makes gets exactly the given name, with no counter added.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads that carry the given name.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
