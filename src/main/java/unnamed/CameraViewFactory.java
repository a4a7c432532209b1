/*
 * Subclasses build a CameraViewBase for a given Context.
 */
package unnamed;

import android.content.Context;

public abstract class CameraViewFactory {

    public abstract CameraViewBase createView(Context context);
}
