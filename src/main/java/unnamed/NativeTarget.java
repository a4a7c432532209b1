package unnamed;

/**
 * A receiver of GPUImageX frames: its native handle is linked to an output's targets.
 */
public interface NativeTarget {
    long getNativeHandle();

    /**
     * Both methods do nothing by default, so targets override them only when needed.
     */
    default void destroy() {
    }

    default void release() {
    }
}
