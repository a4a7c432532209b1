/*
 * Frees its native object through CameraJNI only when this instance owns it; dispose, which
 * finalize also runs, is synchronized and zeroes the pointer, so later calls do nothing.
 */
package com.renvozo.mtmvcore.application.media;

import unnamed.LibraryLoader;

public class CameraPreview {
  private long nativePtr;
  protected boolean ownsNative;

  static {
    LibraryLoader.load();
  }

  @Override
  protected void finalize() {
    dispose();
  }

  public synchronized void dispose() {
    if (nativePtr != 0) {
      if (ownsNative) {
        ownsNative = false;
        CameraJNI.delete_CameraPreview(nativePtr);
      }
      nativePtr = 0;
    }
  }
}
