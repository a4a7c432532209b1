package unnamed;

/**
 * A part that is started once on the analytics init thread. Implementations override at least one
 * of isReady and isLoaded; by default each answers the other.
 */
public interface Initializable {
    void start();

    /**
     * An implementation that overrides neither method recurses until the stack overflows.
     */
    default boolean isReady() {
        return isLoaded();
    }

    default boolean isLoaded() {
        return isReady();
    }
}
