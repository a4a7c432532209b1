package com.renvozo.mtmvcore.application.media;

/**
 * Native side of the MV core's camera preview object (CameraPreview).
 */
class CameraJNI {
    /**
     * Frees the native preview object behind ptr; ptr is not valid afterwards.
     */
    static native void delete_CameraPreview(long ptr);
}
