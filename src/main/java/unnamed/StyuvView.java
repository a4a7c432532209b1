/*
 * Sends NV21 camera frames through a detector on a background thread and hands each result, with
 * the frame it came from, to a segment callback. writeFrame copies a frame into writeYuv under
 * frameLock. The thread swaps it into pendingYuv, runs detection, then under resultLock publishes
 * pendingResult and swaps pendingYuv into spareYuv. dispatchFrame takes the result and swaps
 * spareYuv into resultYuv before calling the callback. Arrays are exchanged between stages rather
 * than copied, and pendingResult is a one-slot handoff, so the thread waits until dispatchFrame
 * has taken the last result.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.renvozo.flycamera.LibYUVWrapper;

public class StyuvView extends RecordView   {
    String tag = "FLY_STYUVView";
    /**
     * Guards frameReady and the writeYuv/pendingYuv exchange between writeFrame and the detection
     * thread.
     */
    private Object frameLock = new Object();
    /**
     * Guards pendingResult and the pendingYuv, spareYuv and resultYuv exchanges between the
     * detection thread and dispatchFrame; both sides notify on it after a change.
     */
    private Object resultLock = new Object();
    /**
     * Stop flag for the detection thread; every wait there is timed at 500 ms and rechecks it, so
     * a missed notify only delays the exit by one wait.
     */
    volatile boolean quitRequested = false;

    //frame buffers, wirite thread -> detection thread
    private volatile byte[] writeYuv;
    /**
     * Frame the detection thread is working on; it is filled by exchange with writeYuv and handed
     * on by exchange with spareYuv.
     */
    private volatile byte[] pendingYuv;
    /**
     * Set when writeYuv holds a frame the thread has not yet taken; the thread clears it as it
     * takes the frame, so a frame is not processed twice.
     */
    private volatile boolean frameReady;

    //result buffers, detection thread -> draw thread
    private volatile FrameSource pendingResult;

    //face detection thread
    Thread detectionThread;
    /**
     * True while a detection loop runs; a new thread spins on it until the previous one clears it
     * on exit.
     */
    volatile boolean detecting;

    private int[] textureIds;

    private FrameCallbacks.FrameStatus segmentCallback;
    /**
     * When true, each detection also converts the frame to scaled RGBA in rgbaBuffer; the
     * detection thread reads it for every frame.
     */
    boolean rgbaDetectionEnabled;
    byte[] rgbaBuffer;
    byte[] yuvBuffer;
    GLRenderer detector;
    int outWidth;
    int outHeight;
    /**
     * Third frame buffer: holds the frame behind the latest published result until dispatchFrame
     * swaps it into resultYuv.
     */
    byte[] spareYuv;
    private int pixelCount;
    /**
     * Half of pixelCount, the size of the NV21 interleaved VU plane; 1280x720 gives 460800.
     */
    private int chromaLength;
    /**
     * While null, the detection thread publishes null results and resultYuv is not refreshed.
     */
    FrameCallbacks.FrameData segmentDetector = null;
    /**
     * A single input object, reused and refilled for every frame on the detection thread.
     */
    FrameCallbacks.FrameInput frame = new FrameCallbacks.FrameInput();

    public StyuvView(Context context) {
        super(context);
        releaseSoftBuffers();
    }

    private void releaseSoftBuffers() {

    }

    @Override
    protected void onRecordStart() {
        super.onRecordStart();

    }

    /**
     * Restarts the pipeline for a new preview size; the join, buffer sizing and thread start are
     * queued with runOnGlThread, so they happen after this returns.
     */
    public void initYuv(final int sizeWidth, final int sizeHeight, final int format) {
        Log.d(tag, "initYUV:" + sizeWidth + "," + sizeHeight);
        //destroy last detection thread
        quitRequested = true;
        renderEnabled = false;
        // Wakes a thread blocked waiting for a frame so it sees the flag at once.
        synchronized (frameLock) {
            frameLock.notify();
        }
        if (format != ImageFormat.NV21)
            throw new RuntimeException("YUVProcessor support NV21 format only");

        renderEnabled = false;
        frameReady = false;
        // With pendingResult cleared, the old thread leaves its slot wait and reaches a quit
        // check; detectResult is cleared so no old result is used.
        detectResult = null;
        pendingResult = null;
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                renderEnabled = true;

                // Wakes an old thread still waiting on the result slot so it can see quitRequested
                // before the join below.
                synchronized (resultLock) {
                    resultLock.notify();
                }

                if (detectionThread != null) {
                    Log.d(tag, "joint face detection thread");
                    try {
                        // The join waits until the old thread has exited, so detecting is
                        // already cleared when the new thread starts.
                        detectionThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d(tag, "face detection thread joined");
                }

                previewSize.width = sizeWidth;
                previewSize.height = sizeHeight;
                pixelCount = previewSize.width * previewSize.height;
                chromaLength = pixelCount / 2;

                // NV21 is 12 bits per pixel: 1280x720 gives 921600 * 12 / 8 = 1382400 bytes.
                int bufferSize = (pixelCount * ImageFormat.getBitsPerPixel(format) / 8);

                // Each array is replaced only when its size changes; a restart at the same size
                // keeps and reuses them.
                if (writeYuv == null || writeYuv.length != bufferSize)
                    writeYuv = new byte[bufferSize];

                if (pendingYuv == null || pendingYuv.length != bufferSize)
                    pendingYuv = new byte[bufferSize];

                if (resultYuv == null || resultYuv.length != bufferSize)
                    resultYuv = new byte[bufferSize];

                if (spareYuv == null || spareYuv.length != bufferSize)
                    spareYuv = new byte[bufferSize];

                if (textureIds != null) {
                    if (GLES20.glIsTexture(textureIds[0])) {
                        GLES20.glDeleteTextures(0, textureIds, 0);
                    }
                    textureIds = null;
                }

                // Loop: wait for the result slot to empty, wait for a fresh frame, take it, then
                // detect and publish.
                detectionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Spins, logging on each pass, until a previous thread clears detecting.
                        while (detecting)
                            Log.w(tag, "waitting for last face detection thread finish");
                        detecting = true;
                        Log.d(tag, "enter face detection thread");

                        while (true) {
                            synchronized (resultLock) {
                                // Does not start a new frame while the previous result is still
                                // waiting for dispatchFrame.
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

                                // Exchanges instead of copying: the thread now owns the fresh
                                // frame, and its old array becomes writeFrame's next target.
                                byte[] temp = writeYuv;
                                writeYuv = pendingYuv;
                                pendingYuv = temp;

                                frameReady = false;
                            }
                            // Checked again after leaving the lock, so a stop raised while taking
                            // the frame skips detection.
                            if (quitRequested) {
                                Log.d(tag, "quit face detection thread");
                                detecting = false;
                                return;
                            }
                            genSoftRecordResources();
                        }
                    }
                }, "faceDetectionThread");

                // Cleared only after the old thread has been joined; clearing it earlier could let
                // the old thread miss its stop signal.
                quitRequested = false;
                detectionThread.start();
            }
        });
    }

    /**
     * Copies a camera frame into writeYuv for the detection thread; a frame not yet taken is
     * overwritten, so only the latest is processed. Frames that arrive before initYuv has sized
     * the buffers, or that have another length, are dropped.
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

    public void initEncoder() {
        initGl();
    }

    /**
     * Draw-side step: takes a published result if one arrives within 100 ms, then calls the
     * segment callback.
     */
    @Override
    protected void dispatchFrame() {
        synchronized (resultLock) {
            // While rendering is disabled or the first frame is awaited, the result is cleared and
            // no callback runs.
            if (!renderEnabled || waitingFirstFrame) {
                detectResult = null;
                return;
            }

            // On timeout, detectResult and resultYuv stay as they were, so the callback gets the
            // previous frame again.
            if (pendingResult == null) {
                try {
                    resultLock.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (pendingResult != null) {
                detectResult = pendingResult;
                pendingResult = null;

                // resultYuv now holds the frame that produced detectResult; the old array goes
                // back as the detection thread's spare.
                byte[] temp = resultYuv;
                resultYuv = spareYuv;
                spareYuv = temp;

                // Frees the slot and wakes the detection thread waiting on it.
                resultLock.notify();
            }
        }

        // Called outside the lock, so a slow callback does not hold up the thread's next publish.
        createSoftRecordResources();
    }

    /**
     * Stops in order: disables rendering, releases the detector, stops and joins the detection
     * thread, then lets the parent stop.
     */
    @Override
    protected void onRecordStop() {
        renderEnabled = false;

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

        // Kept in a local because the field is cleared before the join.
        Thread stoppingThread = detectionThread;
        if (detectionThread != null) {
            quitRequested = true;
            detectionThread = null;
        }
        // Both waits are woken, so the thread reaches a quit check wherever it is blocked.
        synchronized (frameLock) {
            frameLock.notify();
        }
        synchronized (resultLock) {
            resultLock.notify();
        }
        if (stoppingThread != null) {
            try {
                stoppingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        super.onRecordStop();
    }

    /**
     * Runs on the detection thread: builds the detector input from pendingYuv, runs the detector,
     * then publishes the result and its frame together.
     */
    void genSoftRecordResources() {
        FrameSource frameResult = null;

        if (segmentDetector != null) {
            if (rgbaDetectionEnabled) {
                int targetWidth = outWidth;
                int targetHeight = outHeight;
                boolean isFlipHorizontal = frontFacing;
                int processWidth = previewSize.width;
                int processHeight = previewSize.height;
                boolean isFlipVertical = false;

                int targetOrientation = previewOrientation;
                // Worked case: preview 90 with device 270 keeps rotation 90, toggles the
                // horizontal flip and sets the vertical flip; preview 90 with device 0 rotates by
                // 0 with no added flips.
                if (deviceOrientation != previewOrientation) {
                    if (deviceOrientation == 90 || deviceOrientation == 270) {
                        isFlipHorizontal = !isFlipHorizontal;
                        isFlipVertical = true;
                    } else {
                        targetOrientation = deviceOrientation;
                    }
                } else {
                    // model 4A: extra flip for the front camera image
                    if (frontFacing && Build.MODEL.contentEquals("4A")) {
                        isFlipHorizontal = !isFlipHorizontal;
                        isFlipVertical = true;
                    }
                }

                // Fills rgbaBuffer at outWidth by outHeight from the preview-size NV21 frame with
                // the chosen rotation and flips.
                LibYUVWrapper.NV21ToRGBARotateScale(
                        pendingYuv, rgbaBuffer,
                        processWidth, processHeight, //src width, src height
                        targetWidth, targetHeight, //dst width, dst height
                        targetOrientation, isFlipHorizontal, isFlipVertical, yuvBuffer);

                int actualOutWidth = outWidth;
                int actualOutHeight = outHeight;

                // The reported RGBA size follows previewOrientation: a 640x480 output with preview
                // 90 or 270 is reported as 480 wide and 640 high.
                if (previewOrientation == 0 || previewOrientation == 180) {
                    actualOutWidth = outWidth;
                    actualOutHeight = outHeight;
                } else {
                    actualOutWidth = outHeight;
                    actualOutHeight = outWidth;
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
            frame.yuvWidth = previewSize.width;
            frame.yuvHeight = previewSize.height;
            frame.orientation = outputOrientation;

            // detect runs synchronously on this thread; the result's orientation is then set to
            // outputOrientation.
            frameResult = segmentDetector.detect(frame);
            frameResult.orientation = frame.orientation;
        }

        // With no detector the published result is null, which dispatchFrame treats as nothing to
        // take, and the loop goes straight back to waiting for a frame.
        synchronized (resultLock) {
            //output
            pendingResult = frameResult;

            // The processed frame moves to spareYuv, where dispatchFrame picks it up with the
            // result; pendingYuv gets the old spare for the next exchange with writeYuv.
            byte[] temp = spareYuv;
            spareYuv = pendingYuv;
            pendingYuv = temp;

            resultLock.notify();
        }
    }

    /**
     * Hands resultYuv with the preview size, outputOrientation and the recordFrame texture and
     * framebuffer ids to the callback; does nothing when no callback is set.
     */
    public void createSoftRecordResources() {
        if (segmentCallback != null) {
            segmentCallback.onSegmentDetect(recordRenderer, resultYuv, previewSize.width, previewSize.height, outputOrientation, recordFrame.getInputTexture(), recordFrame.getOutputTexture(),
                    recordFrame.getInputFrameBuffer(), recordFrame.getOutputFrameBuffer(), recordFrame.getTextureWidth(), recordFrame.getTextureHeight());
        }
    }

    public void setSegmentDetectCallback(FrameCallbacks.FrameStatus callback) {
        segmentCallback = callback;
    }

    public void setEnableRGBADetection(boolean enable) {
        rgbaDetectionEnabled = enable;
    }

    /**
     * Odd sizes round down to even, so 641x481 becomes 640x480, giving a 1228800-byte rgbaBuffer
     * and a 460800-byte yuvBuffer; both buffers are replaced on each call.
     */
    public void setRgbaDetector(FrameCallbacks.FrameData callback, int outWidth, int outHeight) {
        if (outWidth % 2 != 0)
            outWidth -= 1;
        if (outHeight % 2 != 0)
            outHeight -= 1;

        segmentDetector = callback;
        this.outWidth = outWidth;
        this.outHeight = outHeight;

        rgbaBuffer = new byte[outWidth * outHeight * 4];
        yuvBuffer = new byte[outWidth * outHeight * 3 / 2];
    }
}
