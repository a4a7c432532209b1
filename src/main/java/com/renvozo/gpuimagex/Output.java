/*
 * The base class for sources that feed native targets. It holds the native handle and a Java list
 * of targets that follows each add and remove sent to native code. The static methods hand a
 * Runnable to the native processing queue, either waiting for it or not.
 */
package com.renvozo.gpuimagex;

import java.util.ArrayList;
import java.util.List;

import unnamed.NativeTarget;

public class Output {
    protected long nativeOutput = 0;
    /**
     * Keeps the added targets referenced from Java for as long as they are attached.
     */
    protected List<NativeTarget> targets = new ArrayList<>();

    public static native void runAsynchronouslyOnGPUImageXProcessingQueue(Runnable task);

    public static native void runSynchronouslyOnGPUImageXProcessingQueue(Runnable task);

    /**
     * Throws when there is no native object; the native call runs before the list is updated.
     */
    public void addTarget(NativeTarget target) throws Exception {
        if (nativeOutput == 0) {
            throw new Exception("nativeOutput == 0");
        }
        nativeAddTarget(nativeOutput, target.getNativeHandle());
        targets.add(target);
    }

    protected native void nativeAddTarget(long handle, long target);

    public void removeTarget(NativeTarget target) throws Exception {
        if (nativeOutput == 0) {
            throw new Exception("nativeOutput == 0");
        }
        nativeRemoveTarget(nativeOutput, target.getNativeHandle());
        targets.remove(target);
    }

    protected native void nativeRemoveTarget(long handle, long target);

    public void removeAllTargets() throws Exception {
        if (nativeOutput == 0) {
            throw new Exception("nativeOutput == 0");
        }
        nativeRemoveAllTargets(nativeOutput);
        // A fresh list replaces the old one instead of clearing it in place.
        targets = new ArrayList<>();
    }

    protected native void nativeRemoveAllTargets(long handle);

    public void destroy() {
        // After this, targets is null. Later add or remove calls still throw on the 0 handle
        // before they touch the list.
        if (nativeOutput != 0) {
            dispose(nativeOutput);
            nativeOutput = 0;
        }
        targets = null;
    }

    protected native void dispose(long handle);

    protected native void nativeAddTarget1(long handle, long target, int textureLocation);

    protected native void useNextFrameForImageCapture(long handle);

    public void setAudioTarget2(MovieWriter audioTarget) {
        // A null writer is sent to native code as handle 0.
        long handle = 0;
        if (audioTarget != null) {
            handle = audioTarget.getNativeHandle();
        }
        setAudioTarget(nativeOutput, handle);
    }

    protected native void setAudioTarget(long handle, long movieWriterHandle);


    protected native long framebufferForOutput(long handle);
}
