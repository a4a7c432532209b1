/*
 * Remaps nanosecond timestamps inside a fixed window through a cubic Bézier easing curve.
 * Timestamps past the window, and all timestamps before setCurve is called, pass through
 * unchanged.
 */
package unnamed;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

public class InterpolatedTimeStamper extends LongTransformer {

    private Interpolator interpolator;
    private final long nanosPerMilli = 1000000L;
    private float durationNanos;

    public InterpolatedTimeStamper(long duration) {
        // Duration is given in milliseconds, so 2000 becomes 2,000,000,000 ns.
        this.durationNanos = duration * nanosPerMilli;
    }

    @Override
    public long transform(long value) {
        if (interpolator != null && value <= durationNanos) {
            // With a 1000 ms window, 500,000,000 ns gives a rate of 0.5 and maps to the curve's
            // value at 0.5 times the window length.
            float rate = value/durationNanos;
            value = (long) (interpolator.getInterpolation(rate) * durationNanos);
        }
        return value;
    }

    public void setCurve(float anchor1X, float anchor1Y, float anchor2X, float anchor2Y) {
        interpolator = PathInterpolatorCompat.create(anchor1X, anchor1Y, anchor2X, anchor2Y);
    }
}
