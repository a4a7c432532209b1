/*
 * Wraps a native media recorder handle. Each public operation passes nativePtr and this to
 * MTMediaRecorderJNI and returns its int status unchanged. Events raised on the native side come
 * back through postInfo and are relayed to a Listener on the main thread. The setters, init,
 * prepare, start, writeData, stop and releaseRecorder all act on the same handle, so after destroy
 * has zeroed it they pass 0. destroy frees an owned native object at most once, and finalize calls
 * destroy.
 */
package com.renvozo.media.mediarecord.softrecord;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;

import unnamed.NativeLoader;

public class MediaRecorder {
    /**
     * Address of the native recorder. It is the first argument of every JNI call, and destroy
     * zeroes it.
     */
    private transient long nativePtr;
    /**
     * True when this object created the native recorder and must delete it. destroy clears it
     * before deleting, so deletion happens at most once.
     */
    protected transient boolean memoryOwn;
    private MediaRecorder.Listener listener;
    /**
     * Main-looper handler built in the static block. postInfo posts every listener callback here.
     */
    private static final Handler mainHandler;
    /**
     * While true, postInfo drops every event.
     */
    private static boolean callbacksSuppressed;

    public MediaRecorder.Listener getListener() {
        return this.listener;
    }

    /**
     * Adopts an existing native pointer. cMemoryOwn decides whether destroy will delete it.
     */
    protected MediaRecorder(long cPtr, boolean cMemoryOwn) {
        this.memoryOwn = cMemoryOwn;
        this.nativePtr = cPtr;
    }

    /**
     * Calls destroy at collection, so an owned native recorder is still deleted if destroy was
     * never called.
     */
    @Override
    protected void finalize() {
        this.destroy();
    }

    /**
     * Synchronized and repeatable. The first call deletes an owned native object, and later calls
     * see nativePtr 0 and do nothing. A pointer that is not owned is only forgotten, not deleted.
     */
    public synchronized void destroy() {
        if(this.nativePtr != 0L) {
            if(this.memoryOwn) {
                this.memoryOwn = false;
                MTMediaRecorderJNI.delete_MediaRecorder(this.nativePtr);
            }

            this.nativePtr = 0L;
        }

    }

    @Keep
    public void postInfo(int what, final int arg1) {
        if(!callbacksSuppressed) {
            final WeakReference objRef;
            // The listener is read under the class lock and held only weakly, so a pending
            // callback does not keep the listener alive.
            synchronized(MediaRecorder.class) {
                if(this.getListener() == null) {
                    Log.e("MediaRecorder", "_postInfo getListener() == null return");
                    return;
                }

                objRef = new WeakReference(this.getListener());
            }

            Log.e("MediaRecorder", "what " + what);
            if(what == 1) {
                // Posting is skipped when the listener is already gone. run checks again because
                // the listener may be collected before the main thread reaches it.
                if(objRef.get() != null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            MediaRecorder.Listener listener = (MediaRecorder.Listener)objRef.get();
                            if(listener != null) {
                                Log.i("MediaRecorder", "Media record begin");
                                listener.onStart(MediaRecorder.this);
                            }

                        }
                    });
                }
            } else if(what == 2) {
                if(objRef.get() != null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            MediaRecorder.Listener listener = (MediaRecorder.Listener)objRef.get();
                            if(listener != null) {
                                // arg1 is passed through unchanged as the progress value; the
                                // other events ignore it.
                                listener.onProgress(MediaRecorder.this, arg1);
                            }

                        }
                    });
                }
            } else if(what == 4) {
                if(objRef.get() != null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            MediaRecorder.Listener listener = (MediaRecorder.Listener)objRef.get();
                            if(listener != null) {
                                listener.onError(MediaRecorder.this);
                            }

                        }
                    });
                }
            } else if(what == 3) {
                if(objRef.get() != null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            MediaRecorder.Listener listener = (MediaRecorder.Listener)objRef.get();
                            if(listener != null) {
                                Log.i("MediaRecorder", "Media record end");
                                listener.onStop(MediaRecorder.this);
                            }

                        }
                    });
                }
            }
        }

    }

    /**
     * Creates a new native recorder and owns it, so destroy will delete it.
     */
    public MediaRecorder() {
        this(MTMediaRecorderJNI.new_MediaRecorder(), true);
    }

    public void setListener(MediaRecorder.Listener listener) {
        this.listener = listener;
    }

    public int init() {
        Log.d("MediaRecorder", "Init MediaRecord");
        return MTMediaRecorderJNI.MediaRecorder_init(this.nativePtr, this);
    }

    public int prepare() {
        Log.d("MediaRecorder", "MediaRecord prepare");
        return MTMediaRecorderJNI.MediaRecorder_prepare(this.nativePtr, this);
    }

    public int setInVideoParam(int width, int height, int fps) {
        return MTMediaRecorderJNI.MediaRecorder_setInVideoParam(this.nativePtr, this, width, height, fps);
    }

    public int setOutVideoParam(int width, int height) {
        return MTMediaRecorderJNI.MediaRecorder_setOutVideoParam(this.nativePtr, this, width, height);
    }

    public int setInAudioParam(int channel, int sampleRate, int sampleFormat) {
        return MTMediaRecorderJNI.MediaRecorder_setInAudioParam(this.nativePtr, this, channel, sampleRate, sampleFormat);
    }

    public int setOutAudioParam(int channel, int sampleRate, int sampleFormat) {
        return MTMediaRecorderJNI.MediaRecorder_setOutAudioParam(this.nativePtr, this, channel, sampleRate, sampleFormat);
    }

    public int setRecordFile(String file) {
        return MTMediaRecorderJNI.MediaRecorder_setRecordFile(this.nativePtr, this, file);
    }

    public int setVideoRotate(int rotate) {
        return MTMediaRecorderJNI.MediaRecorder_setVideoRotate(this.nativePtr, this, rotate);
    }

    public int setKeyFrameInterval(int interval) {
        return MTMediaRecorderJNI.MediaRecorder_setKeyFrameInterval(this.nativePtr, this, interval);
    }

    public int setVideoBitRate(int bitRate) {
        return MTMediaRecorderJNI.MediaRecorder_setVideoBitRate(this.nativePtr, this, bitRate);
    }

    public int setRecordRate(float rate) {
        return MTMediaRecorderJNI.MediaRecorder_setRecordRate(this.nativePtr, this, rate);
    }

    public int setRecordPitch(float pitch) {
        Log.d("MediaRecorder", "set pitch " + pitch);
        return MTMediaRecorderJNI.MediaRecorder_setRecordPitch(this.nativePtr, this, pitch);
    }

    public int setCropRegion(int x, int y, int w, int h) {
        return MTMediaRecorderJNI.MediaRecorder_setCropRegion(this.nativePtr, this, x, y, w, h);
    }

    public int start() {
        Log.d("MediaRecorder", "Start record");
        return MTMediaRecorderJNI.MediaRecorder_start(this.nativePtr, this);
    }

    /**
     * Logs every call at debug level, then forwards data, size, type and timestamp to native as
     * given.
     */
    public int writeData(byte[] data, long size, int type, long timestamp) {
        Log.d("MediaRecorder", "Write data  size " + size + " index " + type);
        return MTMediaRecorderJNI.MediaRecorder_writeData(this.nativePtr, this, data, size, type, timestamp);
    }

    public int stop() {
        return MTMediaRecorderJNI.MediaRecorder_stop(this.nativePtr, this);
    }

    /**
     * Only calls the native release. It neither clears nativePtr nor deletes the native object;
     * destroy does that.
     */
    public int releaseRecorder() {
        return MTMediaRecorderJNI.MediaRecorder_release(this.nativePtr, this);
    }

    static {
        // Runs once when the class loads. It clears the suppress flag, builds the main-thread
        // handler and calls NativeLoader.loadNativeLibs before any native method can run.
        callbacksSuppressed = false;
        mainHandler = new Handler(Looper.getMainLooper());
        NativeLoader.loadNativeLibs();
    }

    /**
     * Callbacks that postInfo delivers on the main thread, each given the recorder that raised the
     * event.
     */
    public interface Listener {
        void onStart(MediaRecorder recorder);

        void onProgress(MediaRecorder recorder, int value);

        void onStop(MediaRecorder recorder);

        void onError(MediaRecorder recorder);
    }
}
