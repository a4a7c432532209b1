/*
 * Sends NV21 frames through a detector on a background thread and hands each result, with its
 * frame, to a segment callback before drawing. writeFrame copies a frame into writeYuv. The thread
 * swaps it into pendingYuv and runs updateOrientation, which detects, publishes pendingResult and
 * swaps the frame into spareYuv. onBeforeDraw takes the result, swaps spareYuv into the inherited
 * frameData and calls deleteSurfaceTexture, which invokes the callback. frameLock guards the write
 * side and resultLock the result side, and at most one result waits in pendingResult.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.util.Log;

import com.renvozo.flycamera.LibYUVWrapper;

public class StyuvView10 extends PlayView {
    String tag = "FLY_STYUVView10";
    /**
     * Paired with frameReady: writeFrame notifies on it after filling writeYuv, and the thread
     * waits on it for a frame.
     */
    private Object frameLock = new Object();
    /**
     * Guards the pendingResult slot and the pendingYuv, spareYuv and frameData exchanges; each
     * side notifies after changing them.
     */
    private Object resultLock = new Object();
    /**
     * Checked before every timed 500 ms wait in the thread, so it is seen even if a notify is
     * missed.
     */
    volatile boolean quitRequested = false;

    //frame buffers, wirite thread -> detection thread
    private volatile byte[] writeYuv;
    /**
     * Frame under detection; filled by exchange with writeYuv and handed on by exchange with
     * spareYuv.
     */
    private volatile byte[] pendingYuv;
    private volatile boolean frameReady;

    //result buffers, detection thread -> draw thread
    private volatile FrameSource pendingResult;

    //face detection thread
    Thread detectionThread;
    /**
     * Set by a running thread and cleared on each of its exits; a new thread spins on it before
     * starting its loop.
     */
    volatile boolean detecting;

    private int[] textureIds;
    private int pixelCount;
    private int chromaLength;
    /**
     * Sized to chromaLength, half the pixel count; 640x480 gives 153600 bytes.
     */
    byte[] chromaBuffer;

    private FrameCallbacks.FrameStatus segmentCallback;
    boolean rgbaDetectionEnabled;
    byte[] rgbaBuffer;
    byte[] yuvBuffer;

    GLRenderer detector;
    /**
     * While null, the published results are null and frameData is not refreshed.
     */
    FrameCallbacks.FrameData segmentDetector = null;
    FrameCallbacks.FrameInput frame = new FrameCallbacks.FrameInput();

    int outWidth;
    int outHeight;
    byte[] spareYuv;

    public StyuvView10(Context context) {
        super(context);
        initSurfaceTexture();
    }

    private void initSurfaceTexture() {
    }

    /**
     * Raises quitRequested and checks the format before rebuilding buffers on the shared context.
     * The old thread is joined before the new one starts.
     */
    public void initYuv(final int sizeWidth, final int sizeHeight, final int format) {
            Log.d(tag, "initYUV:" + sizeWidth + "," + sizeHeight);

        //destroy last detection thread
        quitRequested = true;
        // Drawing is paused while buffers are rebuilt; the queued task turns it back on.
        drawEnabled = false;
        // Wakes a thread blocked waiting for a frame so it sees the stop flag now.
        synchronized (frameLock) {
            frameLock.notify();
        }

        // Throwing here leaves quitRequested raised, so the old thread stops and no thread
        // replaces it.
        if (format != ImageFormat.NV21)
            throw new RuntimeException("YUVProcessor support NV21 format only");

        drawEnabled = false;
        // The rebuild runs later on the shared context; this method returns before the old thread
        // is joined.
        runOnSharedContext(new Runnable() {
            @Override
            public void run() {
                drawEnabled = true;

                // Wakes an old thread waiting for the slot to clear so it can quit before the
                // join.
                synchronized (resultLock) {
                    resultLock.notify();
                }

                if (detectionThread != null) {
                        Log.d(tag, "joint face detection thread");

                    try {
                        detectionThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                        Log.d(tag, "face detection thread joined");
                }

                textureSize.width = sizeWidth;
                textureSize.height = sizeHeight;
                pixelCount = textureSize.width * textureSize.height;
                chromaLength = pixelCount / 2;

                // Example: 640x480 NV21 at 12 bits per pixel needs 307200 * 12 / 8 = 460800 bytes.
                int bufferSize = (pixelCount * ImageFormat.getBitsPerPixel(format) / 8);

                // Each array is reallocated only when its size changes, so repeat calls at the
                // same size keep them.
                if (writeYuv == null || writeYuv.length != bufferSize)
                    writeYuv = new byte[bufferSize];

                if (pendingYuv == null || pendingYuv.length != bufferSize)
                    pendingYuv = new byte[bufferSize];

                if (chromaBuffer == null || chromaBuffer.length != chromaLength)
                    chromaBuffer = new byte[chromaLength];



                // frameData is the draw-side frame the callback receives; it takes part in the
                // exchange with spareYuv.
                if (frameData == null || frameData.length != bufferSize)
                    frameData = new byte[bufferSize];

                if (spareYuv == null || spareYuv.length != bufferSize)
                    spareYuv = new byte[bufferSize];

                if (textureIds != null) {
                    if (GLES20.glIsTexture(textureIds[0]))
                        GLES20.glDeleteTextures(0, textureIds, 0);
                    textureIds = null;
                }

                // Thread body: wait until the result slot is empty, wait for a frame, take it,
                // then detect.
                detectionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (detecting)
                                Log.w(tag, "waitting for last face detection thread finish");

                        detecting = true;

                            Log.d(tag, "enter face detection thread");

                        while (true) {
                            synchronized (resultLock) {
                                // Blocks while onBeforeDraw has not taken the previous result, so
                                // at most one result is outstanding.
                                while (pendingResult != null) {
                                    if (quitRequested) {
                                        detecting = false;
                                            Log.d(tag, "quit face detection thread");
                                        return;
                                    }

                                    try {
                                        resultLock.wait(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            synchronized (frameLock) {
                                while (!frameReady) {
                                    if (quitRequested) {
                                            Log.d(tag, "quit face detection thread");
                                        detecting = false;
                                        return;
                                    }

                                    try {
                                        frameLock.wait(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Takes the fresh frame by exchange; the thread's previous array
                                // becomes writeFrame's next target.
                                byte[] temp = writeYuv;
                                writeYuv = pendingYuv;
                                pendingYuv = temp;

                                // Cleared so the same frame is not taken twice.
                                frameReady = false;
                            }

                            // A stop raised while the frame was being taken skips detection.
                            if (quitRequested) {
                                    Log.d(tag, "quit face detection thread");
                                detecting = false;
                                return;
                            }

                            updateOrientation();
                        }
                    }
                }, "faceDetectionThread");

                // Reset only after the join, so the old thread cannot miss its stop signal.
                quitRequested = false;
                detectionThread.start();
            }
        });
    }

    /**
     * Keeps only the latest frame, because an untaken frame in writeYuv is overwritten. Null input
     * clears the colour buffer, and frames that arrive before initYuv or have the wrong length are
     * dropped with a warning.
     */
    public void writeFrame(byte[] yuvData) {
        if (yuvData == null) {
            Log.w(tag, "yuv data is null!!!");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            if (writeYuv == null) {
                Log.w(tag, "mWriteFrame not yet inited");
                return;
            }
            if (yuvData.length != writeYuv.length) {
                Log.w(tag, "camera yuv preview data size does not equal to cached frame:" + yuvData.length + ":" + writeYuv.length);
                return;
            }

            synchronized (frameLock) {

                System.arraycopy(yuvData, 0, writeYuv, 0, writeYuv.length);

                frameReady = true;
                frameLock.notify();
            }
        }
    }

    public void initView() {
        setupGl();
    }

    /**
     * Before each draw, waits up to 100 ms for a result; if one arrives it becomes frameSource and
     * its frame becomes frameData, then the callback runs.
     */
    @Override
    protected void onBeforeDraw() {
        synchronized (resultLock) {
            // While drawing is disabled or the first frame is awaited, frameSource is cleared and
            // the callback is skipped.
            if (!drawEnabled || needFirstFrame) {
                frameSource = null;
                return;
            }

            // After a timeout, frameSource and frameData are left as they were, so the callback
            // gets the previous frame.
            if (pendingResult == null) {
                try {
                    resultLock.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (pendingResult != null) {
                frameSource = pendingResult;
                pendingResult = null;

                // frameData takes the frame matching frameSource; its old array becomes the
                // thread's spare.
                byte[] temp = frameData;
                frameData = spareYuv;
                spareYuv = temp;

                // Signals the thread that the slot is free.
                resultLock.notify();
            }
        }

        deleteSurfaceTexture();
    }

    /**
     * Stops drawing and signals the thread to quit without waiting for it; the thread exits at its
     * next check, and any later thread spins on detecting until it has.
     */
    @Override
    protected void releaseGlResources() {
        drawEnabled = false;


        if (textureIds != null) {
            if (GLES20.glIsTexture(textureIds[0])) {
                GLES20.glDeleteTextures(0, textureIds, 0);
            }
            textureIds = null;
        }

        if (detector != null) {
            detector.release();
            detector = null;
        }

        // The field is cleared, so a later initYuv does not join this thread.
        if (detectionThread != null) {
            quitRequested = true;
            detectionThread = null;
        }
        // Wakes both waits so the thread reaches a quit check.
        synchronized (frameLock) {
            frameLock.notify();
        }
        synchronized (resultLock) {
            resultLock.notify();
        }


        super.releaseGlResources();
    }

    /**
     * Detection step on the thread: builds the input from pendingYuv, calls detect, then publishes
     * the result and its frame under resultLock.
     */
    void updateOrientation() {
        FrameSource frameResult = null;
        if (segmentDetector != null) {
            if (rgbaDetectionEnabled) {

                int targetWidth = outWidth;
                int targetHeight = outHeight;
                boolean isFlipHorizontal = frontCamera;
                int processWidth = textureSize.width;
                int processHeight = textureSize.height;
                boolean isFlipVertical = false;

                int targetOrientation = processOrientation;
                // Example: process 90 with corrected 270 keeps rotation 90 and adds the flips;
                // process 90 with corrected 180 rotates by 180 with no added flip.
                if (correctedOrientation != processOrientation) {
                    if (correctedOrientation == 90 || correctedOrientation == 270) {
                        isFlipHorizontal = !isFlipHorizontal;
                        isFlipVertical = true;
                    } else{
                        targetOrientation = correctedOrientation;
                    }
                }

                // Fills rgbaBuffer at outWidth by outHeight from the textureSize frame with the
                // chosen rotation and flips.
                LibYUVWrapper.NV21ToRGBARotateScale(
                        pendingYuv, rgbaBuffer,
                        processWidth, processHeight, //src width, src height
                        targetWidth, targetHeight, //dst width, dst height
                        targetOrientation, isFlipHorizontal, isFlipVertical, yuvBuffer);

                int actualOutWidth = outWidth;
                int actualOutHeight = outHeight;

                // The reported size follows targetOrientation: a 640x480 target rotated by 90 or
                // 270 is reported as 480x640.
                if (targetOrientation == 0 || targetOrientation == 180) {
                    actualOutWidth = outWidth;
                    actualOutHeight = outHeight;
                } else {
                    actualOutWidth = outHeight;
                    actualOutHeight= outWidth;
                }
                frame.rgbaData = rgbaBuffer;
                frame.rgbaWidth = actualOutWidth;
                frame.rgbaHeight = actualOutHeight;
            } else {
                //do not provide RGBA input data
                frame.rgbaData = null;
                frame.rgbaWidth = 0;
                frame.rgbaHeight = 0;
            }
            frame.yuvData = pendingYuv;
            frame.yuvWidth = textureSize.width;
            frame.yuvHeight = textureSize.height;
            // The detector is given appliedOrientation, and the same value is copied onto its
            // result.
            frame.orientation = appliedOrientation;

            frameResult = segmentDetector.detect(frame);
            frameResult.orientation = frame.orientation;
        }

        // With no detector a null result is published, and the loop returns to waiting for a
        // frame.
        synchronized (resultLock) {
            //output
            pendingResult = frameResult;

            // The processed frame goes to spareYuv for onBeforeDraw; the old spare becomes
            // pendingYuv.
            byte[] temp = spareYuv;
            spareYuv = pendingYuv;
            pendingYuv = temp;

            resultLock.notify();
        }
    }

    /**
     * Passes frameData, its size, appliedOrientation and the glFrame texture and framebuffer ids
     * to the callback; does nothing when no callback is set.
     */
    public void deleteSurfaceTexture() {
        if (segmentCallback != null) {
            segmentCallback.onSegmentDetect(renderer, frameData, textureSize.width, textureSize.height, appliedOrientation, glFrame.getInputTexture(),
                    glFrame.getOutputTexture(), glFrame.getInputFrameBuffer(), glFrame.getOutputFrameBuffer(),
                    glFrame.getTextureWidth(), glFrame.getTextureHeight());
        }
    }

    public void setSegmentDetectCallback(FrameCallbacks.FrameStatus callback) {
        segmentCallback = callback;
    }

    public void setEnableRGBADetection(boolean enable) {
        rgbaDetectionEnabled = enable;
    }

    /**
     * Odd sizes round down to even, so 321x241 becomes 320x240, giving a 307200-byte RGBA buffer
     * and a 115200-byte yuvBuffer.
     */
    public void setRgbaDetector(FrameCallbacks.FrameData callback, int outWidth, int outHeight) {
        if (outWidth % 2 != 0)
            outWidth -= 1;
        if (outHeight % 2 != 0)
            outHeight -= 1;

        this.segmentDetector = callback;
        this.outWidth = outWidth;
        this.outHeight = outHeight;

        rgbaBuffer = new byte[outWidth * outHeight * 4];
        yuvBuffer = new byte[outWidth * outHeight * 3 / 2];
    }
}
