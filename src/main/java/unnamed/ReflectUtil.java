package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Field and method lookup by name through an object's class and its superclasses, for the platform
 * configs SnsXmlParser fills.
 */
public class ReflectUtil {

    /**
     * Returned by invokeMethod when no such method exists, so that a method returning null can be
     * told apart from a missing one.
     */
    private static final Object SENTINEL = new Object();

    public static Field findField(Object target, String name) {
        // The search starts at the runtime class and goes up. The first match wins, so a subclass
        // field hides a superclass field with the same name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // The field is returned without setAccessible; callers must call it before reading
                // or writing a private field.
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Invokes the named method, declared on the object's class or a superclass, with the given
     * parameter types; a method that throws is reported as an IllegalStateException.
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // The parameter types must match the declared ones exactly.
                Method method = c.getDeclaredMethod(name, types);
                // Lets private methods be called.
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                // An exception thrown by the method, or a failed access, ends the search instead
                // of moving on to the superclass.
                throw new IllegalStateException(name, e);
            }
        }
        // Not null, because null is a valid result of an invoked method.
        return SENTINEL;
    }

    public static boolean isSentinel(Object result) {
        return result == SENTINEL;
    }
}
