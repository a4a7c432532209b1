/*
 * Declares the JNI bridge for a view. No context is stored here: each instance method takes the
 * native context as its first argument, so a caller gets a context from one of the static
 * nativeCreate overloads and passes that same value to every later call, including nativeRelease.
 * Most calls come in matching pairs (enable and disable, show and hide, start, stop, pause and
 * resume rendering, get and set), so a state switched on through one call is switched off through
 * its partner.
 */
package com.renvozo.mtmvcore.application.media;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

public class MTVFXView {

  /**
   * The track goes in as a raw long handle while the timeline goes in as its Java object, so
   * native code receives both the handle and the object reference.
   */
  public native void nativeAddToTimeLine(long nativeContext, long track, MTMVTimeLine timeline);

  public native void nativeDisableRecordAction(long nativeContext);

  public native void nativeDisableRender(long nativeContext);

  public native void nativeDisableTail(long nativeContext);

  public native void nativeDisableTouchEvent(long nativeContext);

  public native void nativeEnableRecordAction(long nativeContext);

  public native void nativeEnableRender(long nativeContext);

  public native void nativeEnableTail(long nativeContext);

  public native void nativeEnableTouchEvent(long nativeContext);

  public native void nativeEndTouchEvent(long nativeContext);

  public native float nativeGetContentRotation(long nativeContext);

  public native float nativeGetContentSize(long nativeContext);

  public native float nativeGetDuration(long nativeContext);

  public native float nativeGetMaxSize(long nativeContext);

  public native float nativeGetMemorySize(long nativeContext);

  public native float nativeGetMinSize(long nativeContext);

  public native long nativeGetTouchEndTime(long nativeContext);

  public native long nativeGetTouchStartTime(long nativeContext);

  public native long nativeGetTrack(long nativeContext);

  public native int nativeGetUpdateMode(long nativeContext);

  public native int nativeGetVFXType(long nativeContext);

  public native void nativeHide(long nativeContext);

  public native boolean nativeIsEnableColor(long nativeContext);

  public native boolean nativeIsEnableRotation(long nativeContext);

  public native boolean nativeIsEnableSize(long nativeContext);

  public native void nativePauseRender(long nativeContext);

  /**
   * Creates a context without config or material directories; the four-argument overload supplies
   * both at creation time.
   */
  public static native long nativeCreate(float width, float height);

  public static native long nativeCreate(float width, float height, String configDirPath, String materialDirPath);

  public native void nativeRelease(long nativeContext);

  public native void nativeResumeRender(long nativeContext);

  /**
   * Takes the same pair of directory paths as the four-argument nativeCreate, but for an existing
   * context, and reports the outcome as a boolean.
   */
  public native boolean nativeSetConfigs(long nativeContext, String configDirPath, String materialDirPath);

  public native void nativeSetContentColor(long nativeContext, int colorType, int level);

  public native void nativeSetContentRotation(long nativeContext, float rotation);

  public native void nativeSetContentSize(long nativeContext, float size);

  public native void nativeSetContentSpeed(long nativeContext, float speed);

  public native void nativeSetDuration(long nativeContext, float duration);

  /**
   * Hands native code this view (par) and the MTTouchInterface callback together with the context.
   */
  public native void nativeSetTouchCallback(long nativeContext, MTVFXView par, MTTouchInterface callback);

  public native void nativeSetTouchEndTime(long nativeContext, long endTime);

  public native void nativeSetTouchStartTime(long nativeContext, long startTime);

  public native void nativeSetUpdateMode(long nativeContext, int updateMode);

  public native void nativeShow(long nativeContext);

  public native void nativeStartRender(long nativeContext);

  public native void nativeStopRender(long nativeContext);

  public native void nativeTouchBy(long nativeContext, float deltaX, float deltaY);

  public native void nativeTouchTo(long nativeContext, float touchX, float touchY);

}
