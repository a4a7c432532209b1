/*
 * Plays a Lottie download animation that halts at its halfway frame. While attached to a window,
 * the view listens to its own animator updates. When playback reports a fraction between 0.2 and
 * 0.5, the view pauses, jumps to 0.5 and calls the DownloadAnimationCallback. The public show
 * methods place the animation at fixed points (0, 0.5 or 0.7) and either leave it paused or resume
 * it from there. Each of them applies a hardware layer when the device supports one.
 */
package com.renvozo.partynow.videotool.widgets.ar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import unnamed.DeviceUtils;

public class ArDownloadLottieView extends LottieAnimationView implements ValueAnimator.AnimatorUpdateListener {

    private DownloadAnimationCallback downloadAnimationCallback;

    public interface DownloadAnimationCallback {
        void onHalfProgressReached();
    }

    public ArDownloadLottieView(Context context) {
        super(context);
        setupAnimation();
    }

    public ArDownloadLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimation();
    }

    public ArDownloadLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimation();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = animation.getAnimatedFraction();
        // Hold the animation at its halfway frame and notify the callback
        if (progress > 0.2f && progress < 0.5f) {
            // Stopping only while it is animating means a frame update after it stopped does not
            // call the callback again.
            if (isAnimating()) {
                pauseAnimation();
                setProgress(0.5f);
                if (downloadAnimationCallback != null) {
                    downloadAnimationCallback.onHalfProgressReached();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach means the halfway stop only happens while
        // the view is attached; while detached, playback is not held at 0.5.
        addAnimatorUpdateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeUpdateListener(this);
    }

    private void enableHardwareLayer() {
        if (DeviceUtils.supportsHardwareLayer()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private void setupAnimation() {
        if (DeviceUtils.supportsHardwareLayer()) {
            // Hardware acceleration for Lottie drawing is requested only under the same device
            // check that enableHardwareLayer uses.
            useHardwareAcceleration(true);
        }

        setAnimation("lottie/ar_download.json");
        // Loads the asset at its starting frame without playing it; playback begins with
        // resetAnimation or showDownloadingProgress.
        setProgress(0f);
        enableHardwareLayer();
    }

    public void resetAnimation() {
        if (isAnimating()) {
            pauseAnimation();
        }
        setProgress(0f);
        // Resuming from 0 plays forward until, if the view is attached, the update listener halts
        // it at 0.5.
        resumeAnimation();
        enableHardwareLayer();
    }

    public void showHalfProgress() {
        if (isAnimating()) {
            pauseAnimation();
        }
        // The animation stays paused here; setProgress is only called when the frame actually
        // changes.
        if (getProgress() != 0.5f) {
            setProgress(0.5f);
        }
        enableHardwareLayer();
    }

    public void showStartProgress() {
        if (isAnimating()) {
            pauseAnimation();
        }
        if (getProgress() != 0f) {
            setProgress(0f);
        }
        enableHardwareLayer();
    }

    public void showDownloadingProgress() {
        if (isAnimating()) {
            pauseAnimation();
        }
        setProgress(0.7f);
        resumeAnimation();
        enableHardwareLayer();
    }

    public void setDownloadAnimationCallback(DownloadAnimationCallback callback) {
        this.downloadAnimationCallback = callback;
    }

    public void attachDownloadCallback(DownloadAnimationCallback callback) {
        setDownloadAnimationCallback(callback);
        // Setting the callback before restarting means the coming halfway stop reports to this
        // callback.
        resetAnimation();
    }


}
