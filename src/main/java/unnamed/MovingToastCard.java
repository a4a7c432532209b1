/*
 * Toast card whose phone image pulses while shown. show starts a repeating scale-and-fade
 * animation, and hide restores the image and cancels the animation. Type 3 selects this card in
 * ToastCardFactory.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MovingToastCard extends ToastCard {

    private View phoneImage;
    private ViewAnimator animator;

    public MovingToastCard(Context context, ViewGroup container) {
        super(context, container);
        phoneImage = view.findViewById(R.id.videotool_arcore_animation_phone_iv);
    }

    @Override
    public void show(boolean isSilentMode) {
        super.show(isSilentMode);
        // Created only when no animation exists, so repeated show calls, including silent ones,
        // never start a second animation.
        if(animator == null) {
            animator = ViewAnimator
                    .animate(new View[]{phoneImage})
                    .scaleXY(1,0.7f)
                    .alpha(1,0)
                    .setDuration(1000L)
                    .setRepeatCount(-1)
                    .setStartDelay(1)
                    .start();
        }
    }

    @Override
    public void hide(boolean isSilentMode) {
        super.hide(isSilentMode);
        if(animator != null) {
            // hide restores full opacity and scale, even in silent mode, and clears the animator
            // so the next show starts a fresh one.
            phoneImage.setAlpha(1);
            phoneImage.setScaleX(1);
            phoneImage.setScaleY(1);

            animator.cancel();
            animator = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.videotool_toast_card_moving;
    }
    @Override
    public int getType() {
        return 3;
    }
}
