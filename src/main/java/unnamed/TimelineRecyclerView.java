package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Horizontal strip of video frames under the crop bar's handles. Its width stands for the bar's
 * time length (getBarTimeLen), so a position along it, plus how far it is scrolled, is a time in
 * the video (xToTime).
 */
public class TimelineRecyclerView extends RecyclerView {

    /**
     * Auto-scroll step while a handle rests on an edge, in px per frame.
     */
    private static final int EDGE_SCROLL_STEP = 8;
    /**
     * About one frame at 60 fps; with 8 px per step, about 500 px per second.
     */
    private static final long FRAME_MS = 16;

    private TimelineDataSource dataSource;
    private TimelineScrollListener scrollListener;
    private int scrolledX;
    private int lastDeltaX;
    private boolean edgeScrollLeft;
    private final Runnable edgeScroll = new Runnable() {
        @Override
        public void run() {
            scrollBy(edgeScrollLeft ? -EDGE_SCROLL_STEP : EDGE_SCROLL_STEP, 0);
            // Reposts itself, so it keeps running until cancelAnimation removes it.
            postDelayed(this, FRAME_MS);
        }
    };

    public TimelineRecyclerView(Context context) {
        super(context);
    }

    public void setIVideoBottomBar(TimelineDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setOnScrollListener(TimelineScrollListener listener) {
        this.scrollListener = listener;
    }

    public int getViewWidth() {
        return getWidth();
    }

    /**
     * Time in ms at x px from the left end of the strip, within 0 and the video's length.
     */
    public long xToTime(float x) {
        int width = getViewWidth();
        // Before layout the width is 0; returning 0 avoids dividing by it.
        if (dataSource == null || width <= 0) {
            return 0;
        }
        // Example: scrolled 300 px, x 100, bar 10000 ms, width 1000 px gives 4000 ms.
        long time = (long) ((scrolledX + x) * dataSource.getBarTimeLen() / width);
        return Math.max(0, Math.min(time, dataSource.getVideoTimeLen()));
    }

    /**
     * Keeps scrolling toward the start (leftDirection) or the end until cancelAnimation.
     */
    public void animateScroll(boolean leftDirection) {
        // Cancels first, because posting again while a run is pending would start a second chain
        // and double the speed.
        cancelAnimation();
        edgeScrollLeft = leftDirection;
        post(edgeScroll);
    }

    public void cancelAnimation() {
        removeCallbacks(edgeScroll);
    }

    public void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Back to the start of the video (the caller scrolls the layout manager there).
     */
    public void reset() {
        cancelAnimation();
        // scrolledX is only a sum of onScrolled deltas, so it must be zeroed when the list goes
        // back to the start, or xToTime drifts.
        scrolledX = 0;
        lastDeltaX = 0;
    }

    public void onVideoDurationChanged() {
        refresh();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrolledX += dx;
        // Kept for onScrollStateChanged, which reports the last step's direction.
        lastDeltaX = dx;
        // A bar length of 0 would divide by zero, so then no seek is reported.
        if (dataSource != null && dataSource.getBarTimeLen() > 0) {
            // Where the end of the video is now, in px from the left end of the strip.
            float videoEnd = dataSource.getVideoTimeLen() * getViewWidth() / (float) dataSource.getBarTimeLen();
            // Example: video 20000 ms, bar 10000 ms, width 1000 px puts the end at 2000 px;
            // scrolled 300 px reports 1700.
            dataSource.seekTo(videoEnd - scrolledX);
        }
        if (scrollListener != null) {
            scrollListener.onScrolled(this);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, lastDeltaX, state);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting edge scroll, which would otherwise keep running after the view
        // leaves the window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    public interface TimelineDataSource {
        /**
         * Time the strip's width stands for, in ms.
         */
        long getBarTimeLen();

        int getBarTimeWidth();

        /**
         * Time one frame cell stands for, in ms.
         */
        long getUnitFrameTime();

        long getVideoTimeLen();

        /**
         * Told where the end of the video lies after a scroll, in px from the strip's left end.
         */
        void seekTo(float seekPos);
    }

    public interface TimelineScrollListener {
        void onScrollStateChanged(TimelineRecyclerView recyclerView, int deltaX, int newState);

        void onScrolled(TimelineRecyclerView recyclerView);
    }
}
