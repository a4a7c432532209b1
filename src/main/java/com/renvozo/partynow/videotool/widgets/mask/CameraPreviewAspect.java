/*
 * Lists the mask shapes the preview supports, each holding one ratio. The ratio is width divided
 * by height, so RATIO_24_10 is 2.4 and RATIO_10_24 about 0.42, while both fullscreen entries store
 * 0 directly.
 */
package com.renvozo.partynow.videotool.widgets.mask;

/**
 * 支持的视图遮罩纵横比，包括宽和高。
 */
public enum CameraPreviewAspect {
    FULLSCREEN_PORTRAIT(0f),

    FULLSCREEN_LANDSCAPE(0f),

    RATIO_16_9(16f, 9f),

    RATIO_9_16(9f, 16f),

    RATIO_1_1_PORTRAIT(1f, 1f),

    RATIO_1_1_LANDSCAPE(1f, 1f),

    RATIO_24_10(2.4f, 1f),

    RATIO_10_24(1f, 2.4f),

    CIRCLE_WHITE(1f, 1f),

    CIRCLE_BLACK(1f, 1f);

    private float aspectRatio;

    CameraPreviewAspect(float w, float h) {
        aspectRatio = w / h;
    }

    CameraPreviewAspect(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float value() {
        return aspectRatio;
    }

    @Override
    public String toString() {
        return name() + "[" + aspectRatio + "]";
    }
}
