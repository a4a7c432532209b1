/*
 * Stand-in for the QQ SDK's IUiListener (com.tencent.tauth, not served by a registry): the
 * callbacks of a QQ request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
