package com.renvozo.meipaimv.sdk.openapi;

/**
 * Told when the SDK can't do what it was asked (Meipai not installed or of another signature).
 */
public interface IErrrorCallback {

    /**
     * errMsg says why the request could not be carried out.
     */
    void errorCall(String errMsg);
}
