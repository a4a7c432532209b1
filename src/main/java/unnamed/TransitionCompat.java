/*
 * A Transition that captures no start or end values, plus two static checks around Lollipop that
 * give opposite answers for any SDK level.
 */
package unnamed;

import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;

public class TransitionCompat extends Transition {
    @Override
    public void captureStartValues(TransitionValues transitionValues) {

    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {

    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
