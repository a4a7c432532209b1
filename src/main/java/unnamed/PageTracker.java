package unnamed;

/**
 * a page tracker
 */
public interface PageTracker extends ObservableSource<StatusListener2> {
    /**
     * start page
     *
     * @param pageName page name
     */
    void startPage(String pageName);

    /**
     * stop page
     *
     * @param pageName page name
     */
    void stopPage(String pageName);
}
