/*
 * A GL surface view whose measured size is whatever its ResolutionStrategy computes from the
 * parent's measure specs, instead of the default measurement.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface view a RenderInfo draws into, sized by a ResolutionStrategy.
 */
public class GLView extends GLSurfaceView {
    private final ResolutionStrategy resolutionStrategy;

    public GLView(Context context, ResolutionStrategy resolutionStrategy) {
        super(context);
        this.resolutionStrategy = resolutionStrategy;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = resolutionStrategy.calcMeasures(widthMeasureSpec, heightMeasureSpec);
        // size[0] is taken as the width and size[1] as the height.
        setMeasuredDimension(size[0], size[1]);
    }
}
