/*
 * Maps times between two piecewise-linear axes built from per-segment speeds and durations.
 * setTimeline adds each duration to speedTimes and each duration divided by its speed to rawTimes,
 * so entry i holds the end of segment i on each axis. getRawTime and getSpeedTime find a segment
 * and interpolate, and the duration helpers subtract two conversions. With no segments, or outside
 * the covered range, a time is returned unchanged.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class TimeConverter {
    /**
     * These three lists always have equal length, because setTimeline fills them together.
     */
    private List<Float> speeds = new LinkedList<>();
    private List<Long> speedTimes = new LinkedList<>();
    private List<Long> rawTimes = new LinkedList<>();

    private long startSpeedTime;
    private long startRawTime;
    private long endSpeedTime;
    private long endRawTime;

    public long getRawTime(long speedTime) {
        if (speedTimes.size() == 0 || rawTimes.size() == 0) {
            EditorLog.logDebug("TimeConverter", "getRawTime:there is no video");
            return speedTime;
        }

        // Searches the rawTimes axis and maps the input onto the speedTimes axis. With speeds [1,
        // 2] and durations [1000, 2000] from 0, rawTimes is [1000, 2000] and speedTimes [1000,
        // 3000]; input 1500 falls in segment 1 and gives (1500 - 1000) * 2 + 1000 = 2000.
        int index = findSegmentIndex(speedTime, rawTimes, startRawTime, endRawTime);
        if (index == -1) {
            EditorLog.logDebug("TimeConverter", "getRawTime: index == -1");
        } else if (index == 0) {
            float speed = speeds.get(0);
            if (speed == 0) {
                EditorLog.logDebug("TimeConverter", "getRawTime:speed can not be zero");
                return speedTime;
            }
            speedTime = (long) (startSpeedTime + (speedTime - startRawTime) * speed);
        } else if (index < rawTimes.size()) {
            long lastSpeedTime = speedTimes.get(index - 1);
            long lastRawTime = rawTimes.get(index - 1);
            speedTime = (long) ((speedTime - lastRawTime) * speeds.get(index) + lastSpeedTime);
        }
        return speedTime;
    }

    public long getSpeedTime(long rawTime) {
        if (speedTimes.size() == 0 || rawTimes.size() == 0) {
            EditorLog.logDebug("TimeConverter", "getSpeedTime:there is no video");
            return rawTime;
        }

        // Inverse of getRawTime: on the same timeline, input 2000 lands in segment 1 of speedTimes
        // and gives 1000 + (2000 - 1000) / 2 = 1500.
        int index = findSegmentIndex(rawTime, speedTimes, startSpeedTime, endSpeedTime);
        if (index == -1) {
            EditorLog.logDebug("TimeConverter", "getSpeedTime: index == -1");
        } else if (index == 0) {
            float speed = speeds.get(0);
            if (speed == 0) {
                EditorLog.logDebug("TimeConverter", "getSpeedTime:speed can not be zero");
                return rawTime;
            }
            rawTime = (long) (startRawTime + (rawTime - startSpeedTime) / speed);
        } else if (index < rawTimes.size()) {
            long lastSpeedTime = speedTimes.get(index - 1);
            long lastRawTime = rawTimes.get(index - 1);
            rawTime = (long) (lastRawTime + (rawTime - lastSpeedTime) / speeds.get(index));
        }
        return rawTime;
    }

    /**
     * Returns the first segment whose end is at or above time, or -1 for an empty list or a time
     * outside [start, end]. Because end equals the last entry, an in-range time always stops the
     * loop, so the index stays below the list size.
     */
    private int findSegmentIndex(long time, List<Long> speedTimes, long startSpeedTime, long endSpeedTime) {
        if (speedTimes.size() == 0) {
            return -1;
        }

        if (time < startSpeedTime || time > endSpeedTime) {
            return -1;
        }

        int i = 0;
        for (; i < speedTimes.size(); i++) {
            if (time <= speedTimes.get(i)) {
                break;
            }
        }

        return i;
    }

    public void setTimeline(List<Float> speeds, List<Long> duration, long beginTime) {
        this.speeds.clear();
        rawTimes.clear();
        speedTimes.clear();

        // The lists are cleared before this check, so null or empty input leaves a converter that
        // returns every time unchanged.
        if (speeds == null || speeds.isEmpty() || duration == null || duration.isEmpty()) {
            return;
        }

        this.startSpeedTime = beginTime;
        // The raw start is the begin time divided by the first speed; with begin 0, both starts
        // are 0.
        this.startRawTime = (long) (beginTime / speeds.get(0));
        long currSpeedTime = startSpeedTime;
        long currRawTime = startRawTime;

        // speeds is indexed in step with duration, so it needs at least as many entries; the
        // running sums become the segment ends on each axis.
        for (int i = 0; i < duration.size(); i++) {
            float speed = speeds.get(i);
            long d = duration.get(i);
            currSpeedTime += d;
            currRawTime += (long) (d / speed);

            this.speeds.add(speed);
            speedTimes.add(currSpeedTime);
            rawTimes.add(currRawTime);
        }

        this.endSpeedTime = currSpeedTime;
        this.endRawTime = currRawTime;
    }

    public long getSpeedDuration(long rawStartTime, long rawDuration) {
        // On the timeline above, raw start 1000 with duration 1000 gives getSpeedTime(2000) -
        // getSpeedTime(1000) = 1500 - 1000 = 500.
        return getSpeedTime(rawStartTime + rawDuration) - getSpeedTime(rawStartTime);
    }

    public long getRawDuration(long speedStartTime, long speedDuration) {
        return getRawTime(speedStartTime + speedDuration) - getRawTime(speedStartTime);
    }
}
