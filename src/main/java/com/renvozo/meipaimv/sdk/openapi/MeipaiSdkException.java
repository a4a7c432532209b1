package com.renvozo.meipaimv.sdk.openapi;

/**
 * Thrown inside the SDK when Meipai can't take a request; MeipaiApiImpl catches it.
 */
public class MeipaiSdkException extends RuntimeException {

    /**
     * Unchecked, so SDK code throws it without declaring it.
     */
    public MeipaiSdkException(String message) {
        super(message);
    }
}
