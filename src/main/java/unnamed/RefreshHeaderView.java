/*
 * Provides a pull-to-refresh header for the ptr frame layout that shows a single progress icon.
 * The icon spins while a refresh runs and stops when it completes; the other UI hooks do nothing.
 * The constructor builds the view and its animation once, and each refresh reuses them.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {

    private ImageView progressIcon;
    private RotateAnimation rotateAnimation;

    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Clearing and resetting before starting makes each refresh spin from 0 degrees instead of
        // continuing where the last one stopped.
        progressIcon.clearAnimation();
        rotateAnimation.reset();
        progressIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Detaching and cancelling stop the infinite animation, so the icon stops turning once the
        // refresh completes.
        progressIcon.clearAnimation();
        rotateAnimation.cancel();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator indicator) {
    }

    private void initView(Context context) {
        progressIcon = new ImageView(context);
        progressIcon.setImageResource(R.drawable.framework_progress_white_icon);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams innerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The icon is centered with 5 dp above and below, inside a column as wide as the header.
        innerLp.setMargins(0, DisplayUtils.dpToPx(5.0F), 0, DisplayUtils.dpToPx(5.0F));
        ll.addView(progressIcon, innerLp);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(ll, lp);

        // One linear turn every 500 ms around the icon's center, repeating until cancelled.
        rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }
}
