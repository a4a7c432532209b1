/*
 * Overlay shown while segmented shooting is under way. It crossfades over 500 ms between a
 * caller-supplied shoot layout and itself, keeps a flag for the current mode and shows the elapsed
 * time it is given. The time label is looked up only after inflation, so it must be inflated from
 * XML before the time is set.
 */
package com.renvozo.partynow.videotool.app.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AnimatorChain;
import unnamed.R;
import unnamed.NumberFormatUtil;
import unnamed.ViewAnimator;

public class CameraSegmentShootLayout extends FrameLayout {
    private TextView shootTimeView;
    private boolean segmentShooting = false;
    private ViewAnimator segmentAnimator;

    public CameraSegmentShootLayout(Context context) {
        super(context);
    }

    public CameraSegmentShootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        // Set only in onFinishInflate, so an instance built purely in code keeps this null.
        shootTimeView = (TextView) findViewById(
                R.id.videotool_camera_shoot_time_tv);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setSegmentShootingTimeLapse(int timeLapse) {
        shootTimeView.setText(NumberFormatUtil.formatSeconds(timeLapse));
    }

    public void enterSegmentShoot(View shootLayout) {
        // Stops any crossfade still running from an earlier enter or exit before the opposite one
        // starts.
        if (segmentAnimator != null) {
            segmentAnimator.cancel();
            segmentAnimator = null;
        }

        segmentShooting = true;
        // Made visible before its fade-in so the fade can be seen.
        setVisibility(VISIBLE);

        // The shoot layout stops taking clicks at once, not when its fade ends.
        shootLayout.setClickable(false);
        segmentAnimator = ViewAnimator.animate(shootLayout)
                .fadeOut()
                .withViews(this)
                .fadeIn()
                .setDuration(500)
                .setEndListener((AnimatorChain.AnimatorEndCallback) () -> {
                    // Alpha goes back to 1 once the layout is hidden, so a later VISIBLE shows it
                    // fully opaque.
                    shootLayout.setAlpha(1f);
                    shootLayout.setVisibility(INVISIBLE);
                    segmentAnimator = null;
                })
                .start();
    }

    public void exitSegmentShoot(View shootLayout) {
        if (segmentAnimator != null) {
            segmentAnimator.cancel();
            segmentAnimator = null;
        }

        segmentShooting = false;
        // The shoot layout is shown and clickable before the fade. This overlay ends GONE, while
        // the shoot layout ends INVISIBLE on enter.
        shootLayout.setVisibility(VISIBLE);
        shootLayout.setClickable(true);

        segmentAnimator = ViewAnimator.animate(this)
                .fadeOut()
                .withViews(shootLayout)
                .fadeIn()
                .setDuration(500)
                .setEndListener((AnimatorChain.AnimatorEndCallback) () -> {
                    setAlpha(1f);
                    setVisibility(GONE);
                    segmentAnimator = null;
                })
                .start();
    }

    public boolean isSegmentShooting() {
        return segmentShooting;
    }
}
