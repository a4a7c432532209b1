/*
 * Lazily creates one instance per module interface and caches it in a map for the life of the
 * process. getModule is synchronized, so concurrent first calls still create only one instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the one implementation of each module interface, created on first use from the class
 * name its @ModuleInfo points at.
 */
public class ModuleManager {
    private static final String DATA_PACKAGE = "com.renvozo.library.modularprotocol.data.";
    private static final ModuleManager INSTANCE = new ModuleManager();

    private final Map<Class<?>, Object> modules = new HashMap<>();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public synchronized <T> T getModule(Class<T> moduleInterface) {
        Object module = modules.get(moduleInterface);
        if (module == null) {
            ModuleInfo info = moduleInterface.getAnnotation(ModuleInfo.class);
            if (info == null) {
                throw new IllegalArgumentException(moduleInterface.getName() + " has no @ModuleInfo");
            }
            try {
                // Example: name "Foo" loads com.renvozo.library.modularprotocol.data.Foo and reads
                // its public static field value (hence get(null)). The class named there is then
                // created through its public no-argument constructor.
                String className = (String) Class.forName(DATA_PACKAGE + info.name()).getField("value").get(null);
                module = Class.forName(className).newInstance();
            } catch (ReflectiveOperationException e) {
                // Only reflective failures are wrapped here, and nothing is cached, so a later
                // call tries again.
                throw new IllegalStateException("Cannot create the module " + info.name(), e);
            }
            modules.put(moduleInterface, module);
        }
        // Throws ClassCastException if the named class does not implement the requested interface.
        return moduleInterface.cast(module);
    }
}
