/*
 * An Output source that loads an image by path and declares native processing calls. Native code
 * signals the end of processing through onProcessImageWithCompletion, which runs
 * completionCallback.
 */
package com.renvozo.gpuimagex;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.renvozo.cplusplusbase.Size;

public class Picture extends Output {

    private native long nativeInitWithPath(String imagePath);

    private native boolean nativeProcessImageWithCompletionHandler(long handle);

    private native void nativeProcessImage(long handle);

    private native void nativeProcessImageUpToFilter(long handle, long filter, Object object);

    private native Size nativeOutputImageSize(long handle);

    @Keep
    public interface PictureProcessCompleteListener {
        void completeHandler(Bitmap bitmap);
    }


    /**
     * Run once per native completion callback, on the thread that makes that callback.
     */
    private Runnable completionCallback;

    /**
     * Called from native. If completionCallback has not been set, nothing is run.
     */
    @Keep
    private void onProcessImageWithCompletion() {
        if (completionCallback != null) {
            completionCallback.run();
        }
    }

}
