/*
 * Holds a surface passed as Object, cast to Surface, and returns it as the frame.
 */
package unnamed;

import android.view.Surface;

final class SurfaceTarget extends AbstractFrameTarget {
    private Surface surface;

    public SurfaceTarget(Object surface) {
        this.surface = (Surface)surface;
    }

    @Override
    public Object getFrame() {
        return this.surface;
    }
}
