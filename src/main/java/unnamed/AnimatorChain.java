/*
 * Groups the callback interfaces fired when an animation starts or ends.
 */
package unnamed;

public class AnimatorChain {

    public interface OnStartListener {

        void onAnimationStart();
    }

    public interface AnimatorEndCallback {

        void onAnimationEnd();
    }
}
