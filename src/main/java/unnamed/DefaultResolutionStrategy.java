package unnamed;

import android.view.View;

/**
 * Fills all the room the parent offers.
 */
public class DefaultResolutionStrategy implements ResolutionStrategy {
    @Override
    public int[] calcMeasures(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so an UNSPECIFIED spec gives whatever size it carries, often
        // 0.
        return new int[]{View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec)};
    }
}
