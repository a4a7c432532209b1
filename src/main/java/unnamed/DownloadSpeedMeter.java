/*
 * Measures recent download throughput over a five-minute window and keeps per-video level pairs in
 * a small cache. getLimit first trims expired samples from the head of the list, taking their
 * share out of the running totals, then turns those totals into a speed. getLevels looks up the
 * cached pair for a video by its name.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class DownloadSpeedMeter implements SpeedStats {
    private volatile int level;
    private long windowBytes;
    private long windowCost;
    private LinkedList<SpeedStats.SpeedSample> samples;
    /**
     * Holds at most eight entries: removeEldestEntry drops the oldest inserted one once a ninth
     * arrives. Values are the nested SpeedSample, not SpeedStats.SpeedSample.
     */
    private final LinkedHashMap<Integer, SpeedSample> cache;

    public DownloadSpeedMeter() {
        this.windowBytes = 0;
        this.windowCost = 0;
        this.samples = new LinkedList<SpeedStats.SpeedSample>();
        this.cache = new LinkedHashMap<Integer, DownloadSpeedMeter.SpeedSample>(8) {
            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
                return size() > 8;
            }
        };
        this.level = 0;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int[] getLevels(String videoName) {
        SpeedSample sample = cache.get(videoName.hashCode());
        // An unknown video yields {0, 0}; the key is the name's hashCode, so a null name throws.
        return sample == null ? new int[] { 0, 0 } : new int[] { sample.primary, sample.secondary };
    }

    /**
     * Synchronized so that eviction and the read of both window totals happen as one step.
     */
    @Override
    public synchronized int getLimit() {
        evictExpired();
        int speed = BitrateJsonParser.computeSpeed(windowBytes, windowCost) * 8;
        PartyLog.info("recent downloadSpeed " + speed);
        return speed;
    }

    // Drops records older than five minutes from the window.
    private void evictExpired() {
        // Assumes samples are ordered oldest first, stopping at the first one still inside the
        // window; each removed sample's level and startTime are taken out of the two totals.
        while (samples.size() > 0) {
            SpeedStats.SpeedSample evict = samples.getFirst();
            if (!isExpired(evict.endTime)) {
                break;
            }
            windowBytes -= evict.level;
            windowCost -= evict.startTime;
            samples.removeFirst();
        }
    }

    private boolean isExpired(long endTime) {
        // Example: a sample ending at 1,000,000 ms expires once the clock passes 1,300,000 ms.
        return 300000L + endTime < System.currentTimeMillis();
    }

    static class SpeedSample {
        public short primary;
        public short secondary;

        private SpeedSample() {
            this.primary = 0;
            this.secondary = 0;
        }
    }
}
