/*
 * Lets Java code register listeners for events that native code reports by calling the private
 * dispatch methods below by name. Each listener type has a setter that stores it in one field.
 * Each dispatch method forwards the tag and values to its stored listener, or drops the event when
 * none is set. Only the key event is transformed on the way, by splitting a semicolon-separated
 * string into an array.
 */
package com.renvozo.makeup.render;

import android.support.annotation.Keep;

@Keep
public class RealtimeRendererCallBack {

    /**
     * Listener fields start as null and are replaced only through their setters. Passing null to a
     * setter turns that event off again.
     */
    private ListenerArReadyCallBack mArReadyCallback;
    private ListenerIsInPaintingCallBack mIsInPaintingCallback;
    private ListenerIsInFreezeStateCallBack mIsInFreezeStateCallback;
    private ListenerIsExistLastPaintCanUndoCallBack mIsExistLastPaintCanUndoCallback;
    private ListenerCurrentEffectTriggerCallback mCurrentEffectTriggerCallback;
    private ListenerInputInfoKeyCallback mInputInfoKeyCallback;


    /**
     * Stores the listener that arRendererReady forwards to.
     */
    public void setListenerRendererCallBack(final ListenerArReadyCallBack arReadyCallback) {
        mArReadyCallback = arReadyCallback;
    }

    /**
     * In every event, arCallBackTag is handed to the listener exactly as native code supplied it.
     */
    public interface ListenerArReadyCallBack {
        void arRendererReadyCallback(Object arCallBackTag, boolean bReady);
    }

    public void setListenerIsInPaintingCallBack(final ListenerIsInPaintingCallBack isInPaintingCallback) {
        mIsInPaintingCallback = isInPaintingCallback;
    }

    public interface ListenerIsInPaintingCallBack {
        void isInPaintingCallback(Object arCallBackTag, boolean bIsInPainting);
    }

    public void setListenerIsInFreezeStateCallBack(final ListenerIsInFreezeStateCallBack isInFreezeStateCallback) {
        mIsInFreezeStateCallback = isInFreezeStateCallback;
    }

    public interface ListenerIsInFreezeStateCallBack {
        void isInFreezeStateCallback(Object arCallBackTag, boolean bIsInFreezeState);
    }

    public void setListenerIsExistLastPaintCanUndoCallBack(final ListenerIsExistLastPaintCanUndoCallBack isExistLastPaintCanUndoCallback) {
        mIsExistLastPaintCanUndoCallback = isExistLastPaintCanUndoCallback;
    }

    public interface ListenerIsExistLastPaintCanUndoCallBack {
        void isExistLastPaintCanUndoCallback(Object arCallBackTag, boolean bIsExistLastPaintCanUndo);
    }

    public void setListenerCurrentEffectTriggerCallback(final ListenerCurrentEffectTriggerCallback currentEffectTriggerCallback) {
        mCurrentEffectTriggerCallback = currentEffectTriggerCallback;
    }

    public interface ListenerCurrentEffectTriggerCallback {
        void currentEffectTriggerCallback(Object arCallBackTag);
    }

    public void setListenerInputInfoKeyCallback(final ListenerInputInfoKeyCallback inputInfoKeyCallback) {
        mInputInfoKeyCallback = inputInfoKeyCallback;
    }

    public interface ListenerInputInfoKeyCallback {
        void inputInfoKeyCallback(Object arCallBackTag, String[] key);
    }

    /**
     * @param arCallBackTag
     * @param bReady
     * call by jni
     */
    private void arRendererReady(final Object arCallBackTag, final boolean bReady) {
        // Until a listener has been set, this event does nothing.
        if (mArReadyCallback != null) {
            mArReadyCallback.arRendererReadyCallback(arCallBackTag, bReady);
        }
    }

    /**
     * @param arCallBackTag
     * @param bIsInPainting
     * call by jni
     */
    private void isInPainting(final Object arCallBackTag, final boolean bIsInPainting) {
        if (mIsInPaintingCallback != null) {
            mIsInPaintingCallback.isInPaintingCallback(arCallBackTag, bIsInPainting);
        }
    }

    /**
     * @param arCallBackTag
     * @param bIsInFreezeState
     * call by jni
     */
    private void isInFreezeState(final Object arCallBackTag, final boolean bIsInFreezeState) {
        // The flag is passed through as given; no state is kept here between events.
        if (mIsInFreezeStateCallback != null) {
            mIsInFreezeStateCallback.isInFreezeStateCallback(arCallBackTag, bIsInFreezeState);
        }
    }

    /**
     * @param arCallBackTag
     * @param bIsExistLastPaintCanUndo
     * call by jni
     */
    private void isExistLastPaintCanUndo(final Object arCallBackTag, final boolean bIsExistLastPaintCanUndo) {
        if (mIsExistLastPaintCanUndoCallback != null) {
            mIsExistLastPaintCanUndoCallback.isExistLastPaintCanUndoCallback(arCallBackTag, bIsExistLastPaintCanUndo);
        }
    }

    /**
     * @param arCallBackTag
     * call by jni
     */
    private void currentEffectTriggerCallback(final Object arCallBackTag) {
        if (mCurrentEffectTriggerCallback != null) {
            // Only the tag is passed, as this event carries no value.
            mCurrentEffectTriggerCallback.currentEffectTriggerCallback(arCallBackTag);
        }
    }

    /**
     * @param arCallBackTag
     * @param keyArrayString
     * call by jni
     */
    private void inputInfoKeyCallback(final Object arCallBackTag, final String keyArrayString) {
        // The string is split only when a listener is present, so events without a listener cost
        // no allocation.
        if (mInputInfoKeyCallback != null) {
            // For example "a;b;c" becomes {"a","b","c"}. String.split drops trailing empty
            // entries, so "a;b;" gives {"a","b"}.
            String[] key = keyArrayString.split(";");
            mInputInfoKeyCallback.inputInfoKeyCallback(arCallBackTag, key);
        }
    }


}
