/*
 * Static argument checks. The null checks throw NullPointerException, and the condition checks
 * throw IllegalStateException, each with or without a message. checkNotNull and
 * checkNotNullMessage return their argument so it can be assigned inline.
 */
package unnamed;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
    /**
     * Stops at the first null, without saying which position it held.
     */
    public static void checkAllNotNull(Object ... references) {
        for(Object reference : references){
            if (reference == null) {
                throw new NullPointerException();
            }
        }
    }

    /**
     * Throws IllegalStateException when the condition does not hold.
     */
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void check(boolean condition, String errorMessage) {
        if (!condition) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public static <T> T checkNotNullMessage(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
