package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a module interface: name() is the class in com.renvozo.library.modularprotocol.data whose
 * static field value holds the implementation's class name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleInfo {
    /**
     * Joined to the package after a dot and loaded by name.
     */
    String name();
}
