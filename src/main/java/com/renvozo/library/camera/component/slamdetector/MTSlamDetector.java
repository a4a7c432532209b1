package com.renvozo.library.camera.component.slamdetector;

import unnamed.CameraComponent;

/**
 * Camera component for the SLAM (plane tracking) engine; the AR controller listens to it.
 */
public class MTSlamDetector extends CameraComponent {
    private OnSlamDetectListener listener;

    /**
     * Holds one listener at a time; a later call replaces the earlier one.
     */
    public void setOnSlamDetectListener(OnSlamDetectListener listener) {
        this.listener = listener;
    }

    public interface OnSlamDetectListener {
    }
}
