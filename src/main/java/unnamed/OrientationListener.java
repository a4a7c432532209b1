/*
 * Turns raw orientation-sensor degrees into one of four rotations (0, 90, 180, 270). The listener
 * is called only when that rotation changes, and it receives the raw degree as well. The rotation
 * starts at 90, and readings that fall in the gaps between the ranges keep the current rotation.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {
    private OnRotationListener listener;
    private int rotation = 90;

    public interface OnRotationListener {
        void onRotationChanged(int degree, int rotation);
    }

    public OrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int degree) {
        if (degree == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        int newRotation = roundToRightAngle(degree, rotation);

        if (rotation != newRotation) {
            rotation = newRotation;
            if (listener != null)
                listener.onRotationChanged(degree, rotation);
        }
    }

    public void setListener(OnRotationListener listener) {
        this.listener = listener;
    }

    private int roundToRightAngle(int degrees, int lastRotation) {
        // 不在任何区间内时保持上一次的方向（返回前会再加 90）
        int roundedRotation = (lastRotation + 270) % 360;
        if ((degrees >= 0 && degrees <= 40) || (degrees < 360 && degrees >= 320)) {
            roundedRotation = 0;
        } else if (degrees >= 50 && degrees <= 130) {
            roundedRotation = 90;
        } else if (degrees >= 140 && degrees <= 220) {
            roundedRotation = 180;
        } else if (degrees >= 230 && degrees <= 310) {
            roundedRotation = 270;
        }
        // The result is the matched quarter turned by 90: 0–40 or 320–359 give 90, 50–130 give
        // 180, 140–220 give 270, and 230–310 give 0. A reading of 45 falls in a gap and returns
        // lastRotation unchanged.
        return (roundedRotation + 90) % 360;
    }
}
