package unnamed;

/**
 * Receives the lifecycle steps of a tracked page.
 */
public interface NodeList2<Node> {
    /**
     * The page was created.
     *
     * @param node the page with the time of the step
     */
    void onCreate(Node node);

    /**
     * The page was started.
     *
     * @param node the page with the time of the step
     */
    void trackStart(Node node);

    /**
     * The page was stopped.
     *
     * @param node the page with the time of the step
     */
    void trackStop(Node node);

    /**
     * The page was destroyed.
     *
     * @param node the page with the time of the step
     */
    void onDestroy(Node node);
}
