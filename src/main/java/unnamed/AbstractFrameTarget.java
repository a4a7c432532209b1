package unnamed;

/**
 * Base of the GL frame targets: each hands on what a drawn frame went to.
 */
abstract class AbstractFrameTarget {
    /**
     * What a drawn frame went to, as each target defines it.
     */
    public abstract Object getFrame();
}
