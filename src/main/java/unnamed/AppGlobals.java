package unnamed;

/**
 * The host and graphics of the GL view that runs now, set by the binder that creates the view.
 */
public final class AppGlobals {
    /**
     * Plain static fields: a read sees whichever view set them last.
     */
    public static GLApplication app;
    public static Graphics graphics;

    private AppGlobals() {
    }
}
