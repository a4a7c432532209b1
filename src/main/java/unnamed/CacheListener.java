package unnamed;

/**
 * Hears how much of a video is in the disk cache: a FileCache reports each change of its cached
 * ranges and its release; ProxyDispatcher hands them on to the main thread as publish and
 * publishEnd.
 */
public interface CacheListener {
    void publish(CacheStatus cacheStatus);

    void publishEnd();

    /**
     * These defaults forward to publish and publishEnd, so an implementor writes only those two.
     */
    default void onCacheStatus(CacheStatus cacheStatus) {
        publish(cacheStatus);
    }

    default void onRelease() {
        publishEnd();
    }
}
