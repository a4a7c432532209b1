/*
 * Unchecked exception for camera failures that carries only a message and no cause.
 */
package com.renvozo.library.camera;

/**
 * 相机异常.
 */
public class MTCameraException extends RuntimeException {
    public MTCameraException(String message) {
        super(message);
    }
}
