package unnamed;

/**
 * One page change as the activity task provider records it.
 */
public class PageRecord {
    /**
     * Page counts before and after this change.
     */
    final int prevSize;
    final int nowSize;
    /**
     * The page's state before and after the change: 0 gone, 1 created or stopped, 2 started.
     */
    final int fromState;
    final int toState;
    final int pageId;
    final String activityName;
    /**
     * The launching intent as a query (action, data, categories): where the page was started
     * from.
     */
    final String pageName;
    final long time;

    public PageRecord(int prevSize, int nowSize, int fromState, int toState, int pageId,
                      String activityName, String pageName, long time) {
        this.prevSize = prevSize;
        this.nowSize = nowSize;
        this.fromState = fromState;
        this.toState = toState;
        this.pageId = pageId;
        this.activityName = activityName;
        this.pageName = pageName;
        this.time = time;
    }

    @Override
    public String toString() {
        // For logs, e.g. "PageRecord{Main #3 1->2, pages 0->1, intent=..., time=...}".
        return "PageRecord{" + activityName + " #" + pageId + " " + fromState + "->" + toState
                + ", pages " + prevSize + "->" + nowSize + ", intent=" + pageName + ", time=" + time + '}';
    }
}
