package com.renvozo.library.camera.component.humanactiondetector;

import unnamed.CameraComponent;

/**
 * Camera component for the human action (body pose) engine; the AR controller listens to it.
 */
public class MTHumanActionDetector extends CameraComponent {
    private OnHumanActionDetectListener listener;

    /**
     * Keeps only the last listener set: a later call replaces it, and null clears it.
     */
    public void setHumanActionDetectorListener(OnHumanActionDetectListener listener) {
        this.listener = listener;
    }

    public interface OnHumanActionDetectListener {
    }
}
