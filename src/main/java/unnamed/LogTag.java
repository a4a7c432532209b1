/*
 * Holds the class's simple name, "LogTag", as a shared log tag.
 */
package unnamed;

public class LogTag {

    public static final String logTag;
    static {
        Class<?> clazz = LogTag.class;
        logTag = clazz.getSimpleName();
    }
}
