/*
 * Drops timestamps that fall inside a list of ranges and shifts the remaining ones earlier by the
 * total length of the ranges already passed, so output time runs without gaps. accepts must be
 * called before transform for each value. Values are expected in rising order, because the
 * position in the range list only moves forward.
 */
package unnamed;

import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;

import java.util.ArrayList;

public class SkipTimeStamper extends LongTransformer {
    private int index=0;
    private ArrayList<MTVideoRecorder.SkipTimeValue> ranges;
    private MTVideoRecorder.SkipTimeValue currentRange;
    private long totalSkipped;

    public SkipTimeStamper(ArrayList<MTVideoRecorder.SkipTimeValue> skipTimeRanges) {
        ranges = skipTimeRanges;
    }

    @Override
    public boolean accepts(long value) {
        // Ranges are compared in units of the value divided by 1,000,000, and their lengths are
        // scaled back up when added to totalSkipped.
        float timeValue = ((float) value)/1000000;
        for (;index < ranges.size();) {
            currentRange = ranges.get(index);
            if (timeValue >= currentRange.getStartTime() && timeValue <= currentRange.getEndTime()) {
                CameraLog.logDebug("SkipTimeStamper", "skip current time:" + timeValue);
                return false;
            } else {
                // A range counts as skipped only once a value passes its end. With a range from 2
                // to 3 and a value of 3.5 in range units, totalSkipped gains 1,000,000 and
                // transform shifts that value back by that amount.
                if (timeValue > currentRange.getEndTime()) {
                    index++;
                    totalSkipped += (currentRange.getEndTime() - currentRange.getStartTime()) * 1000000;
                    CameraLog.logDebug("SkipTimeStamper", "Total Skip Time:" + totalSkipped);
                    continue;
                } else if (timeValue < currentRange.getStartTime()) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public long transform(long value) {
        return value - totalSkipped;
    }
}
